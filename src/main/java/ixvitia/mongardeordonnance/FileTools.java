/*
 * Stores patient profiles as XML files in a folder on external storage, and loads images into
 * views off the UI thread. The constructor creates the folder tree and sets ProfilePath and
 * ImgPath. The profile methods build their file paths from ProfilePath, so they rely on a
 * constructed instance. getProfileList scans the profile folder and reads only the header of each
 * .xml file through ReadXMLPatientInfo. ReadXMLPatient rebuilds a full Patient with all its lists,
 * and WriteXMLPatient writes the same element layout back. The LoadImage overloads start
 * background tasks that decode a downsampled bitmap, rotating file images by their EXIF tag, and
 * set it on an ImageView.
 */
package ixvitia.mongardeordonnance;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileTools
{
	final String TAG = "FileTools";

	/**
	 * Absolute path of the folder holding one XML file per patient. File names given to the read,
	 * write and delete methods are joined to it with a "/" separator.
	 */
	public String ProfilePath;
	/**
	 * Absolute path of the Images subfolder that the constructor creates beside Profiles.
	 */
	public String ImgPath;

	/**
	 * Creates the app folder at the root of external storage, then Profiles and Images inside it.
	 * The parent is made first because mkdir creates only the last level of a path. mkdir's result
	 * is ignored; if a folder cannot be created, getProfileList later finds no directory and
	 * returns null.
	 */
	public FileTools()
	{
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance");
		if(!file.isDirectory())
		{
			file.mkdir(); // SI LE DOSSIER N'EXISTE PAS ALORS ON LE CREE
		}

		// Built on the same root as the parent folder above, so it lands inside the folder just
		// created.
		ProfilePath = Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Profiles";
		file = new File(ProfilePath);
		if(!file.isDirectory())
		{
			file.mkdir(); // SI LE DOSSIER N'EXISTE PAS ALORS ON LE CREE
		}

		ImgPath = Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images";
		file = new File(ImgPath);
		if(!file.isDirectory())
		{
			file.mkdir(); // SI LE DOSSIER N'EXISTE PAS ALORS ON LE CREE
		}
	}

	// RECUPERE LA LISTE DES PROFILS
	public Patient[] getProfileList()
	{
		// Returns null when the profile folder is missing or cannot be listed, and a zero-length
		// array when it holds no .xml files, so callers must handle both cases.
		File file = new File(ProfilePath);
		if (file.isDirectory())
		{
			// File.list gives names only, not full paths, and in no guaranteed order; each name is
			// later joined to ProfilePath by ReadXMLPatientInfo.
			String[] fileList = file.list();
			if (fileList != null)
			{
				// First pass counts the matching names so the array can be sized exactly; the
				// second pass fills it in the same order. The suffix test is case-insensitive. For
				// example, the names a.xml, b.txt and C.XML give an array of 2, holding a.xml then
				// C.XML.
				int nbXmlFile = 0;
				for(int key = 0; key < fileList.length; key++)
				{
					if(fileList[key].toLowerCase().endsWith(".xml") == true)
					{
						nbXmlFile++;
					}
				}
				Patient[] patient = new Patient[nbXmlFile];

				// The counter is reset and reused as the write index into the array.
				nbXmlFile = 0;
				for(int key = 0; key < fileList.length; key++)
				{
					if(fileList[key].toLowerCase().endsWith(".xml") == true)
					{
						// Only the profile header fields are read here, which keeps the list cheap
						// to build. Each entry's PATH holds the bare file name for a later
						// ReadXMLPatient or DeleteProfile call.
						patient[nbXmlFile] = ReadXMLPatientInfo(fileList[key]);
						nbXmlFile++;
					}
				}

				return patient;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	// LIT UN FICHIER XML, FLUX FERME APRES LECTURE
	private static org.w3c.dom.Document parse(DocumentBuilder builder, File fiche) throws Exception
	{
		// Opens the stream itself so the finally block can close it whether parsing succeeds or
		// throws; any exception passes up to the caller unchanged.
		FileInputStream input = new FileInputStream(fiche);
		try
		{
			return builder.parse(input);
		}
		finally
		{
			input.close();
		}
	}

	// RECUPERE LES INFORMATIONS D'UN PATIENT
	public Patient ReadXMLPatient(String filename)
	{
		// filename is relative to ProfilePath, in the same form that getProfileList stores in
		// Patient.PATH.
		File fiche = new File(ProfilePath + "/" + filename);
		// A Patient object is always returned, never null, even when the file is missing or
		// parsing fails. In those cases NEW and PATH keep the defaults of the Patient class, so
		// callers tell a loaded profile apart by NEW being false.
		Patient readPatient = new Patient();

		try
		{
			if (!fiche.exists())
			{
			// FICHE PATIENT SPECIFIE INTROUVABLE !
			}
			else
			{
				// Tied to its existing file name, so a later WriteXMLPatient keeps this name
				// instead of picking a new one.
				readPatient.NEW = false;
				readPatient.PATH = filename;

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				org.w3c.dom.Document dom = parse(builder, fiche);
				Element root = dom.getDocumentElement();

				NodeList item = null;
				// RECUPERATION DES INFOS DE PROFILE
				Element profile = (Element) root.getElementsByTagName("profile").item(0);
				// profile is the first profile element anywhere under the root. If there is none,
				// item(0) gives null, and the exception it raises ends in the catch below, with
				// only PATH and NEW set.
				NodeList nodeList = profile.getElementsByTagName("prenom");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					// Each value is trimmed, and a value that is then exactly null or NULL becomes
					// an empty string. For example, "  null " reads as "", while "Nullis" is kept.
					// A missing tag leaves the field at its Patient default.
					readPatient.Prenom = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("nom");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Nom = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("age");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Age = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("sexe");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Sexe = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("taille");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Taille = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("poids");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Poids = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = profile.getElementsByTagName("img");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Img = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}

				// RECUPERATION DES MEDICAMENTS
				item = root.getElementsByTagName("medicament");
				// getElementsByTagName matches descendants at any depth, so every medicament
				// element in the document counts wherever it sits. The array is sized to that
				// count, and each slot gets a new Medicament before its fields are filled.
				readPatient.Medicaments = new Medicament[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Medicaments[key] = new Medicament();
					Element medicament = (Element) item.item(key);

					// This lookup is scoped to the current medicament element, so tags from other
					// medicaments never mix in; if a tag repeats inside one entry, only the first
					// is used.
					nodeList = medicament.getElementsByTagName("PRD_ID");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_ID = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_CODECIP7");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_CODECIP7 = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_CODECIP13");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_CODECIP13 = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_CODEEAN");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_CODEEAN = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_LIBELLE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_LIBELLE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_LIBELLEETIQUETTECOURT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_LIBELLEETIQUETTECOURT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_LIBELLEETIQUETTESUITE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_LIBELLEETIQUETTESUITE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_IMG");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_IMG = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_TYPE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_TYPE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medicament.getElementsByTagName("PRD_COMMENT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medicaments[key].PRD_COMMENT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// RECUPERATION DES MEDECINS
				item = root.getElementsByTagName("medecin");
				// Doctors follow the same pattern: one Medecin per medecin element in document
				// order, each field taken from the first matching child tag.
				readPatient.Medecins = new Medecin[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Medecins[key] = new Medecin();
					Element medecin = (Element) item.item(key);

					nodeList = medecin.getElementsByTagName("MED_NOM");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_NOM = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_TEL");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_TEL = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_PORT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_PORT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_ADRESSE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_ADRESSE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_SPE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_SPE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_IMG");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_IMG = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_COMMENT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_COMMENT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = medecin.getElementsByTagName("MED_MAIL");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Medecins[key].MED_MAIL = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}

				}

				// RECUPERATION DES PHARMACIES
				item = root.getElementsByTagName("pharmacie");
				// Pharmacies are read the same way, each PHAR_ value cleaned by the same trim and
				// null rule.
				readPatient.Pharmacies = new Pharmacie[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Pharmacies[key] = new Pharmacie();
					Element pharmacie = (Element) item.item(key);

					nodeList = pharmacie.getElementsByTagName("PHAR_NOM");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_NOM = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_TEL");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_TEL = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_ADRESSE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_ADRESSE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_FAX");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_FAX = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_MAIL");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_MAIL = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_COMMENT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_COMMENT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = pharmacie.getElementsByTagName("PHAR_OK");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pharmacies[key].PHAR_OK = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// RECUPERATION DES ORDONNANCES
				item = root.getElementsByTagName("ordonnance");
				// Prescriptions: one Ordonnance per ordonnance element. ORDO_MEDECIN is read as
				// plain text, like every other field here.
				readPatient.Ordonnances = new Ordonnance[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Ordonnances[key] = new Ordonnance();
					Element ordonnance = (Element) item.item(key);

					nodeList = ordonnance.getElementsByTagName("ORDO_DATE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Ordonnances[key].ORDO_DATE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = ordonnance.getElementsByTagName("ORDO_DELIV");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Ordonnances[key].ORDO_DELIV = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = ordonnance.getElementsByTagName("ORDO_DUREE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Ordonnances[key].ORDO_DUREE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = ordonnance.getElementsByTagName("ORDO_IMG");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Ordonnances[key].ORDO_IMG = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = ordonnance.getElementsByTagName("ORDO_MEDECIN");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Ordonnances[key].ORDO_MEDECIN = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// RECUPERATION DES POSTITS
				item = root.getElementsByTagName("postit");
				// Notes: one PostIt per postit element, with its four text fields.
				readPatient.PostIts = new PostIt[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.PostIts[key] = new PostIt();
					Element postit = (Element) item.item(key);

					nodeList = postit.getElementsByTagName("PIT_DATE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.PostIts[key].PIT_DATE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = postit.getElementsByTagName("PIT_TEXT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.PostIts[key].PIT_TEXT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = postit.getElementsByTagName("PIT_NOM");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.PostIts[key].PIT_NOM = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = postit.getElementsByTagName("PIT_IMG");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.PostIts[key].PIT_IMG = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// RECUPERATION DES HYPERSENSIBILITES
				item = root.getElementsByTagName("hypersensibilite");
				// Hypersensitivities: one entry per hypersensibilite element with its CAL_ fields.
				readPatient.Hypersensibilites = new Hypersensibilite[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Hypersensibilites[key] = new Hypersensibilite();
					Element hypersensibilite = (Element) item.item(key);

					nodeList = hypersensibilite.getElementsByTagName("CAL_ID");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Hypersensibilites[key].CAL_ID = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = hypersensibilite.getElementsByTagName("CAL_LIBELLE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Hypersensibilites[key].CAL_LIBELLE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = hypersensibilite.getElementsByTagName("CAL_COMMENT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Hypersensibilites[key].CAL_COMMENT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// RECUPERATION DES ANTECEDENTS
				item = root.getElementsByTagName("pathologie");
				// Pathologies are stored under the tag pathologie, the same tag WriteXMLPatient
				// writes.
				readPatient.Pathologies = new Pathologie[item.getLength()];
				for(int key = 0; key < item.getLength(); key++)
				{
					readPatient.Pathologies[key] = new Pathologie();
					Element antecedent = (Element) item.item(key);

					nodeList = antecedent.getElementsByTagName("ETP_ID");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pathologies[key].ETP_ID = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = antecedent.getElementsByTagName("ETP_INTITULE");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pathologies[key].ETP_INTITULE = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
					nodeList = antecedent.getElementsByTagName("ETP_COMMENT");
					if (nodeList != null && nodeList.getLength() > 0)
					{
						readPatient.Pathologies[key].ETP_COMMENT = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
					}
				}

				// Once all lists are read, each medicine gets a running index within its PRD_TYPE,
				// with C, A and P each counting from zero in document order. For example, types C,
				// A, C, P, C give PRD_NUM 0, 0, 1, 0, 2. Medicines of any other type keep their
				// default PRD_NUM.
				int IndexC = 0;
				int IndexA = 0;
				int IndexP = 0;
				for(int key = 0; key < readPatient.Medicaments.length; key++)
				{
					if (readPatient.Medicaments[key].PRD_TYPE.equals("C"))
					{
						readPatient.Medicaments[key].PRD_NUM = IndexC;
						IndexC++;
					}
					else if (readPatient.Medicaments[key].PRD_TYPE.equals("A"))
					{
						readPatient.Medicaments[key].PRD_NUM = IndexA;
						IndexA++;
					}
					else if (readPatient.Medicaments[key].PRD_TYPE.equals("P"))
					{
						readPatient.Medicaments[key].PRD_NUM = IndexP;
						IndexP++;
					}
				}

			}
		}
		catch (Exception e)
		{
			// Any parse or I/O error is only printed, and the Patient filled so far is still
			// returned, so it may hold some lists and not others.
			e.printStackTrace();
		}
		return readPatient;
	}

	/**
	 * Light version of ReadXMLPatient that reads only the profile header fields, for listing
	 * profiles. PATH is set before the file is checked, so even a missing file yields a Patient
	 * carrying its name. NEW and the lists are left at their defaults.
	 */
	public Patient ReadXMLPatientInfo(String filename)
	{
		File fiche = new File(ProfilePath + "/" + filename);
		Patient readPatient = new Patient();
		readPatient.PATH = filename;

		try
		{
			if (!fiche.exists())
			{
				// FICHE PATIENT SPECIFIE INTROUVABLE !
			}
			else
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				org.w3c.dom.Document dom = parse(builder, fiche);
				Element root = dom.getDocumentElement();

				// RECUPERATION DES INFOS DE PROFILE
				Element e = (Element) root.getElementsByTagName("profile").item(0);
				// Lookups are scoped to the profile element and use the same trim and
				// null-to-empty cleaning as ReadXMLPatient.
				NodeList nodeList = e.getElementsByTagName("prenom");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Prenom = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("nom");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Nom = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("age");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Age = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("sexe");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Sexe = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("taille");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Taille = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("poids");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Poids = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
				nodeList = e.getElementsByTagName("img");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					readPatient.Img = nodeList.item(0).getTextContent().trim().replaceAll("^(null|NULL)$", "");
				}
			}
		}
		catch (Exception e)
		{
			// On failure the Patient is returned with PATH set and whatever header fields were
			// read before the error.
			e.printStackTrace();
		}
		return readPatient;
	}

	/**
	 * Builds a DOM with the layout ReadXMLPatient reads, then writes it to the profile folder. The
	 * root is patient, holding a profile element and one wrapper element per list. Every list
	 * array must be non-null; an empty array writes an empty wrapper. A NullPointerException is
	 * caught by neither handler below, so it reaches the caller.
	 */
	public void WriteXMLPatient(Patient patient)
	{
		try
		{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

			Document document = documentBuilder.newDocument();

			// ROOT PATIENT
			Element root = document.createElement("patient");
			// The wrapper elements only group their items; ReadXMLPatient never looks them up and
			// finds each item by its own tag.
			document.appendChild(root);

			// PROFILE
			Element profile = document.createElement("profile");
			root.appendChild(profile);

			Element prenom = document.createElement("prenom");
			// Values go in as text nodes, so characters such as < and & are escaped on output and
			// come back unchanged on read.
			prenom.appendChild(document.createTextNode(patient.Prenom));
			profile.appendChild(prenom);

			Element nom = document.createElement("nom");
			nom.appendChild(document.createTextNode(patient.Nom));
			profile.appendChild(nom);

			Element age = document.createElement("age");
			age.appendChild(document.createTextNode(patient.Age));
			profile.appendChild(age);

			Element sexe = document.createElement("sexe");
			sexe.appendChild(document.createTextNode(patient.Sexe));
			profile.appendChild(sexe);

			Element taille = document.createElement("taille");
			taille.appendChild(document.createTextNode(patient.Taille));
			profile.appendChild(taille);

			Element poids = document.createElement("poids");
			poids.appendChild(document.createTextNode(patient.Poids));
			profile.appendChild(poids);

			Element img = document.createElement("img");
			img.appendChild(document.createTextNode(patient.Img));
			profile.appendChild(img);

			// MEDICAMENTS
			Element medicaments = document.createElement("medicaments");
			root.appendChild(medicaments);

			// One medicament per array entry, in array order. On reading, that order rebuilds the
			// array and drives the per-type PRD_NUM numbering.
			for(int key = 0; key < patient.Medicaments.length; key++)
			{
				Element medicament = document.createElement("medicament");
				medicaments.appendChild(medicament);

				Element PRD_ID = document.createElement("PRD_ID");
				PRD_ID.appendChild(document.createTextNode(patient.Medicaments[key].PRD_ID));
				medicament.appendChild(PRD_ID);

				Element PRD_CODECIP7 = document.createElement("PRD_CODECIP7");
				PRD_CODECIP7.appendChild(document.createTextNode(patient.Medicaments[key].PRD_CODECIP7));
				medicament.appendChild(PRD_CODECIP7);

				Element PRD_CODECIP13 = document.createElement("PRD_CODECIP13");
				PRD_CODECIP13.appendChild(document.createTextNode(patient.Medicaments[key].PRD_CODECIP13));
				medicament.appendChild(PRD_CODECIP13);

				Element PRD_CODEEAN = document.createElement("PRD_CODEEAN");
				PRD_CODEEAN.appendChild(document.createTextNode(patient.Medicaments[key].PRD_CODEEAN));
				medicament.appendChild(PRD_CODEEAN);

				Element PRD_LIBELLE = document.createElement("PRD_LIBELLE");
				PRD_LIBELLE.appendChild(document.createTextNode(patient.Medicaments[key].PRD_LIBELLE));
				medicament.appendChild(PRD_LIBELLE);

				Element PRD_LIBELLEETIQUETTECOURT = document.createElement("PRD_LIBELLEETIQUETTECOURT");
				PRD_LIBELLEETIQUETTECOURT.appendChild(document.createTextNode(patient.Medicaments[key].PRD_LIBELLEETIQUETTECOURT));
				medicament.appendChild(PRD_LIBELLEETIQUETTECOURT);

				Element PRD_LIBELLEETIQUETTESUITE = document.createElement("PRD_LIBELLEETIQUETTESUITE");
				PRD_LIBELLEETIQUETTESUITE.appendChild(document.createTextNode(patient.Medicaments[key].PRD_LIBELLEETIQUETTESUITE));
				medicament.appendChild(PRD_LIBELLEETIQUETTESUITE);

				Element PRD_IMG = document.createElement("PRD_IMG");
				PRD_IMG.appendChild(document.createTextNode(patient.Medicaments[key].PRD_IMG));
				medicament.appendChild(PRD_IMG);

				Element PRD_TYPE = document.createElement("PRD_TYPE");
				PRD_TYPE.appendChild(document.createTextNode(patient.Medicaments[key].PRD_TYPE));
				medicament.appendChild(PRD_TYPE);

				Element PRD_COMMENT = document.createElement("PRD_COMMENT");
				PRD_COMMENT.appendChild(document.createTextNode(patient.Medicaments[key].PRD_COMMENT));
				medicament.appendChild(PRD_COMMENT);
			}

			// MEDECINS
			Element medecins = document.createElement("medecins");
			root.appendChild(medecins);

			// Doctors, one medecin element each, with all eight MED_ fields written even when
			// empty.
			for(int key = 0; key < patient.Medecins.length; key++)
			{
				Element medecin = document.createElement("medecin");
				medecins.appendChild(medecin);

				Element MED_NOM = document.createElement("MED_NOM");
				MED_NOM.appendChild(document.createTextNode(patient.Medecins[key].MED_NOM));
				medecin.appendChild(MED_NOM);

				Element MED_TEL = document.createElement("MED_TEL");
				MED_TEL.appendChild(document.createTextNode(patient.Medecins[key].MED_TEL));
				medecin.appendChild(MED_TEL);

				Element MED_PORT = document.createElement("MED_PORT");
				MED_PORT.appendChild(document.createTextNode(patient.Medecins[key].MED_PORT));
				medecin.appendChild(MED_PORT);

				Element MED_ADRESSE = document.createElement("MED_ADRESSE");
				MED_ADRESSE.appendChild(document.createTextNode(patient.Medecins[key].MED_ADRESSE));
				medecin.appendChild(MED_ADRESSE);

				Element MED_SPE = document.createElement("MED_SPE");
				MED_SPE.appendChild(document.createTextNode(patient.Medecins[key].MED_SPE));
				medecin.appendChild(MED_SPE);

				Element MED_IMG = document.createElement("MED_IMG");
				MED_IMG.appendChild(document.createTextNode(patient.Medecins[key].MED_IMG));
				medecin.appendChild(MED_IMG);

				Element MED_COMMENT = document.createElement("MED_COMMENT");
				MED_COMMENT.appendChild(document.createTextNode(patient.Medecins[key].MED_COMMENT));
				medecin.appendChild(MED_COMMENT);

				Element MED_MAIL = document.createElement("MED_MAIL");
				MED_MAIL.appendChild(document.createTextNode(patient.Medecins[key].MED_MAIL));
				medecin.appendChild(MED_MAIL);
			}

			// PHARMACIES
			Element pharmacies = document.createElement("pharmacies");
			root.appendChild(pharmacies);

			// Pharmacies, one pharmacie element each, in array order.
			for(int key = 0; key < patient.Pharmacies.length; key++)
			{
				Element pharmacie = document.createElement("pharmacie");
				pharmacies.appendChild(pharmacie);

				Element PHAR_NOM = document.createElement("PHAR_NOM");
				PHAR_NOM.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_NOM));
				pharmacie.appendChild(PHAR_NOM);

				Element PHAR_TEL = document.createElement("PHAR_TEL");
				PHAR_TEL.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_TEL));
				pharmacie.appendChild(PHAR_TEL);

				Element PHAR_ADRESSE = document.createElement("PHAR_ADRESSE");
				PHAR_ADRESSE.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_ADRESSE));
				pharmacie.appendChild(PHAR_ADRESSE);

				Element PHAR_FAX = document.createElement("PHAR_FAX");
				PHAR_FAX.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_FAX));
				pharmacie.appendChild(PHAR_FAX);

				Element PHAR_MAIL = document.createElement("PHAR_MAIL");
				PHAR_MAIL.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_MAIL));
				pharmacie.appendChild(PHAR_MAIL);

				Element PHAR_COMMENT = document.createElement("PHAR_COMMENT");
				PHAR_COMMENT.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_COMMENT));
				pharmacie.appendChild(PHAR_COMMENT);

				Element PHAR_OK = document.createElement("PHAR_OK");
				PHAR_OK.appendChild(document.createTextNode(patient.Pharmacies[key].PHAR_OK));
				pharmacie.appendChild(PHAR_OK);
			}

			// ORDONNANCES
			Element ordonnances = document.createElement("ordonnances");
			root.appendChild(ordonnances);

			// Prescriptions, one ordonnance element each.
			for(int key = 0; key < patient.Ordonnances.length; key++)
			{
				Element ordonnance = document.createElement("ordonnance");
				ordonnances.appendChild(ordonnance);

				Element ORDO_DATE = document.createElement("ORDO_DATE");
				ORDO_DATE.appendChild(document.createTextNode(patient.Ordonnances[key].ORDO_DATE));
				ordonnance.appendChild(ORDO_DATE);

				Element ORDO_DELIV = document.createElement("ORDO_DELIV");
				ORDO_DELIV.appendChild(document.createTextNode(patient.Ordonnances[key].ORDO_DELIV));
				ordonnance.appendChild(ORDO_DELIV);

				Element ORDO_DUREE = document.createElement("ORDO_DUREE");
				ORDO_DUREE.appendChild(document.createTextNode(patient.Ordonnances[key].ORDO_DUREE));
				ordonnance.appendChild(ORDO_DUREE);

				Element ORDO_IMG = document.createElement("ORDO_IMG");
				ORDO_IMG.appendChild(document.createTextNode(patient.Ordonnances[key].ORDO_IMG));
				ordonnance.appendChild(ORDO_IMG);

				Element ORDO_MEDECIN = document.createElement("ORDO_MEDECIN");
				ORDO_MEDECIN.appendChild(document.createTextNode(patient.Ordonnances[key].ORDO_MEDECIN));
				ordonnance.appendChild(ORDO_MEDECIN);
			}

			// POST-ITS
			Element postits = document.createElement("postits");
			root.appendChild(postits);

			// Notes, one postit element each.
			for(int key = 0; key < patient.PostIts.length; key++)
			{
				Element postit = document.createElement("postit");
				postits.appendChild(postit);

				Element PIT_DATE = document.createElement("PIT_DATE");
				PIT_DATE.appendChild(document.createTextNode(patient.PostIts[key].PIT_DATE));
				postit.appendChild(PIT_DATE);

				Element PIT_TEXT = document.createElement("PIT_TEXT");
				PIT_TEXT.appendChild(document.createTextNode(patient.PostIts[key].PIT_TEXT));
				postit.appendChild(PIT_TEXT);

				Element PIT_NOM = document.createElement("PIT_NOM");
				PIT_NOM.appendChild(document.createTextNode(patient.PostIts[key].PIT_NOM));
				postit.appendChild(PIT_NOM);

				Element PIT_IMG = document.createElement("PIT_IMG");
				PIT_IMG.appendChild(document.createTextNode(patient.PostIts[key].PIT_IMG));
				postit.appendChild(PIT_IMG);
			}

			// HYPERSENSIBILITES
			Element hypersensibilites = document.createElement("hypersensibilites");
			root.appendChild(hypersensibilites);

			// Hypersensitivities, one hypersensibilite element each.
			for(int key = 0; key < patient.Hypersensibilites.length; key++)
			{
				Element hypersensibilite = document.createElement("hypersensibilite");
				hypersensibilites.appendChild(hypersensibilite);

				Element CAL_ID = document.createElement("CAL_ID");
				CAL_ID.appendChild(document.createTextNode(patient.Hypersensibilites[key].CAL_ID));
				hypersensibilite.appendChild(CAL_ID);

				Element CAL_LIBELLE = document.createElement("CAL_LIBELLE");
				CAL_LIBELLE.appendChild(document.createTextNode(patient.Hypersensibilites[key].CAL_LIBELLE));
				hypersensibilite.appendChild(CAL_LIBELLE);

				Element CAL_COMMENT = document.createElement("CAL_COMMENT");
				CAL_COMMENT.appendChild(document.createTextNode(patient.Hypersensibilites[key].CAL_COMMENT));
				hypersensibilite.appendChild(CAL_COMMENT);
			}

			// ANTECEDENTS
			Element pathologies = document.createElement("pathologies");
			root.appendChild(pathologies);

			for(int key = 0; key < patient.Pathologies.length; key++)
			{
				// Written under the tag pathologie, which ReadXMLPatient searches for; the wrapper
				// is named pathologies.
				Element antecedent = document.createElement("pathologie");
				pathologies.appendChild(antecedent);

				Element ETP_ID = document.createElement("ETP_ID");
				ETP_ID.appendChild(document.createTextNode(patient.Pathologies[key].ETP_ID));
				antecedent.appendChild(ETP_ID);

				Element ETP_INTITULE = document.createElement("ETP_INTITULE");
				ETP_INTITULE.appendChild(document.createTextNode(patient.Pathologies[key].ETP_INTITULE));
				antecedent.appendChild(ETP_INTITULE);

				Element ETP_COMMENT = document.createElement("ETP_COMMENT");
				ETP_COMMENT.appendChild(document.createTextNode(patient.Pathologies[key].ETP_COMMENT));
				antecedent.appendChild(ETP_COMMENT);
			}

			// Output is indented with an indent amount of zero, so each element starts on its own
			// line with no leading spaces, and no XML declaration is written. ReadXMLPatient trims
			// each value, so any whitespace the indenting adds is dropped on read. The
			// indent-amount key is the Apache XSLT output property.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "0");
			DOMSource domSource = new DOMSource(document);

			// A saved profile keeps its file; a new one is named after the first name, with a
			// number added when that file is taken.
			if (patient.PATH.equals("-1")) {
				// Example: a first name of Anne, with Anne.xml and Anne2.xml already present,
				// gives Anne3.xml, since the counter starts at 2. The chosen name is stored back
				// in patient.PATH, so later saves of the same object reuse it.
				patient.PATH = patient.Prenom + ".xml";
				for (int n = 2; new File(ProfilePath + "/" + patient.PATH).exists(); n++)
					patient.PATH = patient.Prenom + n + ".xml";
			}
			// Any existing file at this path is replaced by the transform.
			String Path = ProfilePath + "/" + patient.PATH;
			StreamResult streamResult = new StreamResult(Path);

			transformer.transform(domSource, streamResult);
		}
		catch (ParserConfigurationException pce)
		{
			// Builder and transform failures are only printed; the method returns normally, so the
			// caller gets no sign that nothing was saved.
			pce.printStackTrace();
		}
		catch (TransformerException tfe)
		{
			tfe.printStackTrace();
		}

		return;
	}

	/**
	 * name is a file name relative to ProfilePath, such as a Patient.PATH value. A missing file is
	 * ignored, and the result of delete is not reported.
	 */
	public void DeleteProfile(String name)
	{
		File fiche = new File(ProfilePath + "/" + name);
		if(fiche.exists())
		{
			fiche.delete();
		}
		return;
	}

	/**
	 * Returns at once. The file is decoded on a background thread and set on imgView when done,
	 * and size is the side limit passed to calculateInSampleSize.
	 */
	public void LoadImage(String imgPath, ImageView imgView, int size)
	{
		new LoadImageTask().execute(imgPath, imgView, size);
	}

	/**
	 * Same as the file overload but decodes a packaged resource, with no EXIF rotation.
	 */
	public void LoadImage(Resources res, int resId, ImageView imgView, int size)
	{
		new LoadImageResTask().execute(res, resId, imgView, size);
	}

	/**
	 * Arguments arrive as an Object array in the order path, view, size, the order LoadImage
	 * passes them. The view is kept in a field so onPostExecute, which runs on the UI thread, can
	 * reach it.
	 */
	private class LoadImageTask extends AsyncTask<Object, String, Bitmap>
	{
		ImageView imv;
		@Override
		protected Bitmap doInBackground(Object... parms)
		{
			Bitmap bitmap;
			imv = (ImageView)parms[1];
			String imgPath = (String) parms[0];
			// Casting the Object to int unboxes the Integer that autoboxing created when LoadImage
			// passed size.
			int maxSize = (int) parms[2];

			bitmap = decodeSampledBitmapFromResource(imgPath, maxSize);
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap)
		{
			// Runs on the UI thread after decoding; a null bitmap from an unreadable file clears
			// the view's image.
			imv.setImageBitmap(bitmap);
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Arguments arrive in the order resources, resource id, view, size; the indices below must
	 * match that order in LoadImage.
	 */
	private class LoadImageResTask extends AsyncTask<Object, String, Bitmap>
	{
		ImageView imv;
		@Override
		protected Bitmap doInBackground(Object... parms)
		{
			Bitmap bitmap;
			imv = (ImageView)parms[2];
			Resources res = (Resources) parms[0];
			// The resource id comes back as a boxed Integer and is unboxed by the cast.
			int resId = (int) parms[1];
			int maxSize = (int) parms[3];

			bitmap = decodeSampledBitmapFromResource(res, resId, maxSize);
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap)
		{
			imv.setImageBitmap(bitmap);
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Works on the outWidth and outHeight fields, so options must come from a decode with
	 * inJustDecodeBounds set. Returns 1 when both sides are within maxSize. Example: 4000x3000
	 * with maxSize 500 has halves 2000 and 1500. The factor doubles to 2, then 4, and stops
	 * because 2000/4 is not above 500, so it returns 4 and the decode is about 1000x750.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > maxSize || width > maxSize) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than size.
			while ((halfHeight / inSampleSize) > maxSize && (halfWidth / inSampleSize) > maxSize)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxSize)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size fields are filled; no pixel memory is allocated and decodeResource returns
		// no bitmap in this mode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, maxSize);
		// Must be cleared, or the second decode would also return only the bounds.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Same two-pass decode as the resource version, plus EXIF orientation. The image is read,
	 * downsampled, then rotated so it shows upright. Only the plain 90, 180 and 270 rotations are
	 * mapped, and any other tag value means no rotation.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String imgPath, int maxSize)
	{
		Bitmap imgSmall = null;
		int orientation = 0;
		Matrix matrix = new Matrix();

		try
		{
			final ExifInterface exif = new ExifInterface(imgPath);
			// A file without an orientation tag reads as ORIENTATION_NORMAL, which falls to the
			// default case.
			final int attributeOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (attributeOrientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			default:
				orientation = 0;
				break;
			}
		}
		catch (Exception e)
		{
			// If the EXIF data cannot be read at all, for example for an unsupported format, the
			// image is decoded without rotation.
			orientation = 0;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass on the file, so the sample size is chosen before any pixels are loaded.
		BitmapFactory.decodeFile(imgPath, options);

		options.inSampleSize = calculateInSampleSize(options, maxSize);
		options.inJustDecodeBounds = false;

		// Returns null if the file cannot be decoded; with no rotation that null is returned as
		// is.
		imgSmall = BitmapFactory.decodeFile(imgPath, options);
		if(orientation != 0)
		{
			int ImgWidth = imgSmall.getWidth();
			int ImgHeight = imgSmall.getHeight();
			// The rotation is applied to the already downsampled bitmap, which keeps the copy
			// small. A 90 or 270 turn swaps the sides, so 1000x750 becomes 750x1000. The last
			// argument, false, turns off filtering.
			matrix.preRotate(orientation);
			imgSmall = Bitmap.createBitmap(imgSmall, 0, 0, ImgWidth, ImgHeight, matrix, false);
		}
		return imgSmall;
	}
}
