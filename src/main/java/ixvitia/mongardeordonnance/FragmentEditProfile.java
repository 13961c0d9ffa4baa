/*
 * Edits the current patient's profile (first and last name, age, height, weight, sex, photo) and
 * can delete it. setPatient stores the patient and marks it new when its PATH is "-1"; Affichage
 * fills the fields only for an existing patient. Photos from the camera or the picker are saved
 * under IMGPATH with a timestamped name, then passed to a crop activity that writes over the same
 * file; IMGNEW holds that name until validChange. validChange writes the patient, stores its PATH
 * under "Profile" in the "MonGardeOrdonnance" preferences and reloads, while DeleteFiche deletes
 * the file and stores "-1" there; both use Prefs, which only setContext creates.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FragmentEditProfile extends LAFragment {

	// Constantes
	final String TAG = "FragmentEditProfile"; // Nom du fragment (utile lors du débugage)
	/**
	 * Request codes for the camera, the image picker and the crop step, matched in
	 * onActivityResult.
	 */
	final int CAMERA_CAPTURE = 1;
	final int PIC_CROP = 2;
	final int PICK_IMAGE = 3;

	// Global variables
	View mainView;

	
	// variables primitives
	boolean NEW = false;
	/**
	 * Name, relative to IMGPATH, of the picture being captured, imported or cropped.
	 */
	String ImgPath = "";
	/**
	 * Set once a picture is ready, after cropping or when no crop tool exists; copied into
	 * PATIENT.Img only by validChange.
	 */
	String IMGNEW = "";
	
	// variable des objets graphiques ou autres objets
	EditText editTextPrenom,
		editTextNom,
		editTextAge,
		editTextTaille,
		editTextPoids;
	RadioButton radioButtonSexeH,
		radioButtonSexeF;
	SharedPreferences Prefs;
	Button buttonDel,
		buttonValid,
		buttonTakePict,
		buttonDelPict,
		buttonPickPict;
	ImageView imageViewPROF_IMG;


	/* =============================================================================
	// Fonction appelee pour afficher les objets de l'interface
	// ============================================================================= */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

		/* ======================================================*/
		// Vues
		/* ======================================================*/
		editTextPrenom = mainView.findViewById(R.id.editTextPrenom);
		editTextNom = mainView.findViewById(R.id.editTextNom);
		editTextAge = mainView.findViewById(R.id.editTextAge);
		editTextTaille = mainView.findViewById(R.id.editTextTaille);
		editTextPoids = mainView.findViewById(R.id.editTextPoids);
		radioButtonSexeH = mainView.findViewById(R.id.radioButtonSexeH);
		radioButtonSexeF = mainView.findViewById(R.id.radioButtonSexeF);
		imageViewPROF_IMG = mainView.findViewById(R.id.imageViewPROF_IMG);

		buttonDel = mainView.findViewById(R.id.buttonDel);
		buttonDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteFiche();
			}
		});

		buttonValid = mainView.findViewById(R.id.buttonValid);
		buttonValid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validChange();
			}
		});


		buttonTakePict = mainView.findViewById(R.id.buttonTakePict);
		buttonTakePict.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCameraActivity();
			}
		});

		buttonPickPict = mainView.findViewById(R.id.buttonPickPict);
		buttonPickPict.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startImportActivity();
			}
		});

		buttonDelPict = mainView.findViewById(R.id.buttonDelPict);
		buttonDelPict.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delPicture();
			}
		});

		// ---- Affichage ----
		Affichage();
		return mainView;
	} /** Fin de la fonction onCreateView */


	/* =============================================================================
	// Initialise les variables contextes
	// ============================================================================= */
	@Override
	public void setContext(Context ctx) {
		CONTEXT = ctx;
		// Prefs stays null until this runs, and DeleteFiche and validChange both use it.
		Prefs = CONTEXT.getSharedPreferences("MonGardeOrdonnance", Context.MODE_PRIVATE);
	} /** Fin de la fonction setContext */


	/* =============================================================================
	// Efface le patient courrant
	// ============================================================================= */
	public void DeleteFiche(){
		// A PATH of "-1" means the patient was never saved, so there is no file to delete.
		if(!PATIENT.PATH.equals("-1")){
			PATIENT.DeleteFile();
			SharedPreferences.Editor EDITOR = Prefs.edit();
			// "-1" under "Profile" marks that no profile is selected.
			EDITOR.putString("Profile", "-1");
			EDITOR.commit();
			fragmentCommunicator.ReloadPatient();
		}
		// Both cases end on the user-selection screen.
		fragmentCommunicator.FragAction(R.id.nav_change_user);
	} /** Fin de la fonction DeleteFiche */


	/* =============================================================================
	// Applique les modifications
	// ============================================================================= */
	public void validChange(){
		PATIENT.Prenom = editTextPrenom.getText().toString();
		PATIENT.Nom = editTextNom.getText().toString();
		PATIENT.Age = editTextAge.getText().toString();
		PATIENT.Taille = editTextTaille.getText().toString();
		PATIENT.Poids = editTextPoids.getText().toString();
		// Sex is "F" whenever the H button is not checked, including when neither button is
		// checked.
		if(radioButtonSexeH.isChecked()){
			PATIENT.Sexe = "H";
		} else {
			PATIENT.Sexe = "F";
		}
		// The old picture is kept unless a new one was chosen.
		if (!IMGNEW.equals("")){
			PATIENT.Img = IMGNEW;
		}
		
		// The patient is written, then its PATH is stored as the selected profile so the reload
		// picks it up.
		PATIENT.CreateFile();
		SharedPreferences.Editor EDITOR = Prefs.edit();
		EDITOR.putString("Profile", PATIENT.PATH);
		EDITOR.commit();
		fragmentCommunicator.ReloadPatient();
		fragmentCommunicator.FragAction(-1);
	} /** Fin de la fonction validChange */


	/* =============================================================================
	// Affiche les informations du patient
	// ============================================================================= */
	public void Affichage(){
		// A new or unselected patient leaves the fields empty.
		if(mainView != null && !PATIENT.PATH.equals("-1") && !NEW){
			
			editTextPrenom.setText(PATIENT.Prenom);
			editTextNom.setText(PATIENT.Nom);
			editTextAge.setText(PATIENT.Age);
			editTextTaille.setText(PATIENT.Taille);
			editTextPoids.setText(PATIENT.Poids);
			// Any value other than "H" checks the F button.
			if (PATIENT.Sexe.equals("H")){ radioButtonSexeH.setChecked(true); }
			else { radioButtonSexeF.setChecked(true); }
			
			AffichageImg();
		}
	} /** Fin de la fonction Affichage */


	/* =============================================================================
	// Affiche l'image du patient
	// ============================================================================= */
	public void AffichageImg(){
		// ---- Affichage des images ----
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen width in pixels, passed with the file path to PATIENT.getRoundBitmap.
		int width = displaymetrics.widthPixels;

		// Delete button is enabled only when a picture ends up shown.
		buttonDelPict.setEnabled(false);
		imageViewPROF_IMG.setImageBitmap(null);
		// A picture chosen in this edit takes priority; for a new patient the stored picture is
		// never shown.
		if (!IMGNEW.equals("")){
			imageViewPROF_IMG.setImageBitmap(PATIENT.getRoundBitmap(IMGPATH + "/" + IMGNEW, width));
			buttonDelPict.setEnabled(true);
		} else if (!NEW){
			if (!PATIENT.Img.equals("")){
				imageViewPROF_IMG.setImageBitmap(PATIENT.getRoundBitmap(width));
				buttonDelPict.setEnabled(true);
			}
		}
	} /** Fin de la fonction AffichageImg */


	/* =============================================================================
	// Supprime l'image du patient
	// ============================================================================= */
	public void delPicture(){
		IMGNEW = "";
		// For an existing patient the picture is cleared in memory and saved with the next
		// validChange.
		if (!NEW) PATIENT.Img = "";
		AffichageImg();
	} /** Fin de la fonction delPicture */


	/* =============================================================================
	// Lance le logiciel du telephone pour prendre une photo
	// ============================================================================= */
	protected void startCameraActivity() {
		Calendar c;

		c = Calendar.getInstance();

		// Milliseconds since the epoch give each capture its own file name.
		ImgPath = "profile_img_" + c.getTimeInMillis() + ".jpg";
		File file = new File(IMGPATH + "/" + ImgPath);
		// An empty file is created in advance as the camera's target.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri outputFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// Asks the camera app for portrait orientation; the app decides whether to honour it.
		intent.putExtra("android.intent.extra.screenOrientation", 1); // Force le portrait
		startActivityForResult(intent, CAMERA_CAPTURE);
	} /** Fin de la fonction startCameraActivity */


	protected void startImportActivity() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent,"Choisissez une image"), PICK_IMAGE);
	}

	/* =============================================================================
	// Retour au fragment
	// ============================================================================= */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_CAPTURE) {
				// Camera output goes through cropping first; IMGNEW is set only when the crop
				// returns.
				performCrop();
			} else if(requestCode == PICK_IMAGE) {
				try {
					InputStream inputStream = CONTEXT.getContentResolver().openInputStream(data.getData());
					Calendar c = Calendar.getInstance();
					// The picked image is copied to a new timestamped file, which is then cropped
					// in place.
					ImgPath = "profile_img_" + c.getTimeInMillis() + ".jpg";
					File file = new File(IMGPATH + "/" + ImgPath);
					OutputStream output = new FileOutputStream(file);


					try {
						try {
							byte[] buffer = new byte[4 * 1024];
							int read;

							while ((read = inputStream.read(buffer)) != -1) {
								output.write(buffer, 0, read);
							}

							output.flush();
						} finally {
							output.close();
							inputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cropping starts even if the copy threw, since that exception is caught
					// inside.
					performCrop();
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (requestCode == PIC_CROP) {
				// The crop activity has written its result back to ImgPath.
				IMGNEW = ImgPath;
				AffichageImg();
			}
		}
	}


	/* =============================================================================
	// Crop la photo
	// ============================================================================= */
	private void performCrop() {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Square crop with side equal to the screen width: a 1080-pixel-wide screen asks for
            // 1080 by 1080.
            int size = displaymetrics.widthPixels ;
			Uri extUri;

			// The same URI is used as input and output, so the crop overwrites the source file.
			extUri = Uri.fromFile(new File(IMGPATH + "/" + ImgPath));

            // When no activity handles this action, startActivityForResult throws
            // ActivityNotFoundException and the catch below takes over.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(extUri, "image/*");
            cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", size);
			cropIntent.putExtra("outputY", size);
            cropIntent.putExtra("output", extUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // With return-data false the result is written to the output file instead of being
            // returned in the result intent.
            cropIntent.putExtra("return-data", false);
            startActivityForResult(cropIntent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
			// Pas d'outil de recadrage : l'image est utilisee telle quelle
			IMGNEW = ImgPath;
			AffichageImg();
        }
    } /** Fin de la fonction performCrop */

	/**
	 * Writes a bitmap as JPEG at quality 100 to IMGPATH/ImgPath, creating the file if needed and
	 * ignoring any error.
	 */
	private void BitmapToFile(Bitmap bm){
		File file = new File(IMGPATH + "/" + ImgPath);
		try {
			if(!file.exists()){
				file.createNewFile();
			}

			OutputStream os = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		} catch (Exception e) {}
	}


	/* =============================================================================
	// Assigne le patient aux variables globales
	// ============================================================================= */
	@Override
	public void setPatient(Patient patient){
		PATIENT = patient;
		// An unsaved patient is marked new, so Affichage fills nothing and AffichageImg ignores
		// the stored picture.
		if (PATIENT.PATH.equals("-1")) {
			NEW = true;
		}
		Affichage();
	} /** Fin de la fonction setPatient */

}
