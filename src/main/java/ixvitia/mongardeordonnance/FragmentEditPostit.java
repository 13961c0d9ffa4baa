/*
 * Edits one post-it note of the current patient: its name, date, text and picture, with a calendar
 * for the date, a photo from the camera or the gallery, and buttons to delete the picture, delete
 * the note or save. setFragmentData supplies PITNUM, the note's index in PATIENT.PostIts or "-1"
 * for a new note, and setPatient supplies PATIENT. Both of these and onCreateView call Affichage,
 * which fills the views only once the view, the patient and PITNUM are all present, so these three
 * calls may arrive in any order. A chosen picture waits in IMGNEW until validChange copies it into
 * the note, writes the patient with CreateFile, reloads it and returns to the note list.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentEditPostit extends LAFragment {

	// Constantes
	final String TAG = "FragmentEditPostit"; // Nom du fragment (utile lors du débugage)
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	final int CAMERA_CAPTURE = 1;
	final int PIC_CROP = 2;
	final int PICK_IMAGE = 3;

	// Global variables
	View mainView;

	// variables primitives
	String ImgPath = "";
	/**
	 * File name, relative to the images folder, of a picture chosen during this edit; empty means
	 * none, and it reaches the note only in validChange.
	 */
	String IMGNEW = "";
	/**
	 * Set once the fragment knows it is creating a note; while true, Affichage loads nothing into
	 * the fields.
	 */
	boolean NEW = false;
	/**
	 * Index of the note in PATIENT.PostIts as a string: "-1" for a new note, empty until
	 * setFragmentData has run.
	 */
	String PITNUM = "";

	// variable des objets graphiques ou autres objets
	EditText
		editTextPIT_NOM,
		editTextPIT_DATE,
		editTextPIT_TEXT;
	CalendarView calendarViewPIT_DATE;
	SharedPreferences Prefs;
	Button
		buttonDel,
		buttonDelPicture,
		buttonValid,
		buttonPickPict,
		buttonTakePicture;
	LinearLayout calendarViewPIT_DATE_LAYOUT;
	LAImageView imageViewPIT_IMG;


	/* =============================================================================
	// Fonction appelee pour afficher les objets de l'interface
	// ============================================================================= */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_edit_postit, container, false);

		/* ======================================================*/
		// Vues
		/* ======================================================*/
		calendarViewPIT_DATE_LAYOUT = mainView.findViewById(R.id.calendarViewPIT_DATE_LAYOUT);
		editTextPIT_NOM = mainView.findViewById(R.id.editTextPIT_NOM);
		editTextPIT_DATE = mainView.findViewById(R.id.editTextPIT_DATE);
		editTextPIT_TEXT = mainView.findViewById(R.id.editTextPIT_TEXT);
		imageViewPIT_IMG = mainView.findViewById(R.id.imageViewPIT_IMG);
		calendarViewPIT_DATE = mainView.findViewById(R.id.calendarViewPIT_DATE);
		// The calendar stays hidden until the date field gets focus.
		calendarViewPIT_DATE_LAYOUT.setVisibility(View.GONE);

		buttonValid = mainView.findViewById(R.id.buttonValid);
		buttonTakePicture = mainView.findViewById(R.id.buttonTakePicture);
		buttonDelPicture = mainView.findViewById(R.id.buttonDelPicture);
		buttonDel = mainView.findViewById(R.id.buttonDel);
		buttonDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteFiche();
			}
		});
		buttonDelPicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delPicture();
			}
		});
		buttonValid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validChange();
			}
		});
		buttonTakePicture.setOnClickListener(new View.OnClickListener() {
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

		// ---- Date ----
		editTextPIT_DATE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The calendar is shown only while the date field has focus.
				if (hasFocus) {
					calendarViewPIT_DATE_LAYOUT.setVisibility(View.VISIBLE);
				} else {
					calendarViewPIT_DATE_LAYOUT.setVisibility(View.GONE);
				}
			}
		});
		calendarViewPIT_DATE.setShowWeekNumber(false);
		calendarViewPIT_DATE.setFirstDayOfWeek(Calendar.MONDAY);

		calendarViewPIT_DATE.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			// sets the selected date as a String in D/M/YYYY format
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// CalendarView months are zero-based, so 1 is added: day 5 with month 2 is written
				// as "5/3/" followed by the year.
				editTextPIT_DATE.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
				// Moving focus to the text field takes it from the date field, which hides the
				// calendar through the focus listener above.
				editTextPIT_TEXT.requestFocus();
			}
		});


		// ---- Affichage ----
		Affichage();
		return mainView;
	} /** Fin de la fonction onCreateView */


	public void delPicture() {
		IMGNEW = "";
		// For an existing note the stored picture is cleared in memory at once; it reaches the
		// file at the next CreateFile call.
		if (!PITNUM.equals("-1")) PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG = "";
		AffichageImg();
	}


	/* =============================================================================
	// Efface la fiche du PostIt
	// ============================================================================= */
	public void DeleteFiche(){
		int i;
		int count;
		PostIt [] P;

		// A new note has nothing to remove, so only the navigation below runs.
		if (!PITNUM.equals("-1")){
			// Copies every note except the one at PITNUM into an array one shorter: with 4 notes
			// and PITNUM "1", indices 0, 2 and 3 land in P[0], P[1] and P[2].
			P = new PostIt[PATIENT.PostIts.length - 1];

			count = 0;
			for (i = 0; i < PATIENT.PostIts.length; i++){
				if (i != Integer.parseInt(PITNUM)){
					P[count] = new PostIt(PATIENT.PostIts[i]);
					count++;
				}
			}
			PATIENT.PostIts = new PostIt[P.length];
			for (i = 0; i < P.length; i++){
				PATIENT.PostIts[i] = new PostIt(P[i]);
			}

			// The patient is written and reloaded before the note list is shown, so the list
			// reflects the removal.
			PATIENT.CreateFile();
			fragmentCommunicator.ReloadPatient();
		}
		fragmentCommunicator.FragAction(R.id.nav_note);
	} /** Fin de la fonction DeleteFiche */


	/* =============================================================================
	// Applique les modifications
	// ============================================================================= */
	public void validChange(){
		int i;
		PostIt [] P;

		// A new note grows the array by one: old notes are copied, an empty PostIt is appended at
		// the old length, and PITNUM points to it. With 3 notes, PITNUM becomes "3", and a second
		// save then edits that note instead of adding another.
		if (PITNUM.equals("-1")){
			// Ajout d'un post it dans le tableau
			P = new PostIt[PATIENT.PostIts.length];
			for (i = 0; i < P.length; i++){
				P[i] = new PostIt(PATIENT.PostIts[i]);
			}
			PATIENT.PostIts = new PostIt[P.length + 1];
			for (i = 0; i < P.length; i++) {
				PATIENT.PostIts[i] = new PostIt(P[i]);
			}
			PATIENT.PostIts[P.length] = new PostIt();
			PITNUM = (P.length) + ""; // Index du nouveau post it
		}

		PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_NOM = editTextPIT_NOM.getText().toString();
		PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_TEXT = editTextPIT_TEXT.getText().toString();
		PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_DATE = editTextPIT_DATE.getText().toString();
		// The stored picture is replaced only when a new one was chosen; otherwise PIT_IMG keeps
		// its value, possibly already cleared by delPicture.
		if (!IMGNEW.equals("")) {
			PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG = IMGNEW;
		}

		// Writes the patient, reloads it and goes back to the note list.
		PATIENT.CreateFile();
		fragmentCommunicator.ReloadPatient();
		fragmentCommunicator.FragAction(R.id.nav_note);
	} /** Fin de la fonction validChange */


	/* =============================================================================
	// Affiche les informations du postit
	// ============================================================================= */
	public void Affichage(){
		int PITID;
		SimpleDateFormat format;

		// Loads only when the view exists, a real patient is set (PATH not "-1"), PITNUM has been
		// given and the note is not already marked new.
		if (mainView != null && PATIENT != null && !PATIENT.PATH.equals("-1") && !PITNUM.equals("") && !NEW) {
			if (PITNUM.equals("-1")) {
				// A new note keeps its fields empty; setting NEW makes later calls skip loading.
				NEW = true; // Creation d'un postit
			} else {
				NEW = false; // Modification d'un postit
				// Index check against the note array before reading from it.
				if (PATIENT.PostIts.length > Integer.parseInt(PITNUM) && Integer.parseInt(PITNUM) >= 0){ // Test si postit existe

					PITID = Integer.parseInt(PITNUM);

					editTextPIT_NOM.setText(PATIENT.PostIts[PITID].PIT_NOM);
					editTextPIT_DATE.setText(PATIENT.PostIts[PITID].PIT_DATE);

					// Parsing ignores the pattern's digit counts between slashes, so the D/M/YYYY
					// text written by the calendar listener is read as well.
					format = new SimpleDateFormat("dd/MM/yyyy");
					try {
						Calendar c = Calendar.getInstance();
						c.setTime(format.parse(PATIENT.PostIts[PITID].PIT_DATE));
						// If the stored date does not parse, the calendar keeps its current date
						// and focus is not moved, but the text is still shown.
						calendarViewPIT_DATE.setDate(c.getTimeInMillis());
						editTextPIT_NOM.requestFocus();
					} catch (ParseException e) {}

					editTextPIT_TEXT.setText(PATIENT.PostIts[PITID].PIT_TEXT);


					// Picture is shown after the text fields, using the same PITNUM.
					AffichageImg();
				}
			}
		}
	} /** Fin de la fonction Affichage */


	/* =============================================================================
	// Affiche l'image du postit
	// ============================================================================= */
	public void AffichageImg(){
		// The delete-picture button starts disabled and is enabled only when a picture is shown.
		buttonDelPicture.setEnabled(false);

		// Clears any previous picture first, so an empty result leaves the view blank.
		imageViewPIT_IMG.setImageBitmap(null);
		// A picture chosen in this edit takes priority over the one stored in the note; both are
		// read from MonGardeOrdonnance/Images on external storage.
		if (!IMGNEW.equals("")){
			imageViewPIT_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + IMGNEW);
			buttonDelPicture.setEnabled(true);
		} else if (!PITNUM.equals("-1")) {
			if (!PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG.equals("")) {
				imageViewPIT_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG);
				buttonDelPicture.setEnabled(true);
			}
		}

	} /** Fin de la fonction AffichageImg */


	/* =============================================================================
	// Lance le logiciel du telephone pour prendre une photo
	// ============================================================================= */
	protected void startCameraActivity() {
		File file;
		Uri outputFileUri;
		Intent intent;

		// The file name comes from the note name with spaces, dots and slashes turned into
		// underscores, so "Visite du 3.4" gives "pit_img_Visite_du_3_4.jpg" inside the Images
		// folder.
		ImgPath = "pit_img_" + editTextPIT_NOM.getText().toString().replace(" ", "_").replace(".", "_").replace("/", "_") + ".jpg";
		file = new File(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + ImgPath);
		// The camera app writes the photo to this URI; ImgPath stays set so onActivityResult can
		// record the name.
		outputFileUri = Uri.fromFile(file);
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, CAMERA_CAPTURE);
	} /** Fin de la fonction startCameraActivity */


	protected void startImportActivity() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Same naming rule as for the camera; the picked content is copied under this name in
		// onActivityResult.
		ImgPath = "pit_img_" + editTextPIT_NOM.getText().toString().replace(" ", "_").replace(".", "_").replace("/", "_") + ".jpg";
		startActivityForResult(Intent.createChooser(intent,"Choisissez une image"), PICK_IMAGE);
	}

	/* =============================================================================
	// Retour au fragment
	// ============================================================================= */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored and IMGNEW keeps its value.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_CAPTURE) {
				// The camera has already written the file, so only its name is recorded.
				IMGNEW = ImgPath;
				AffichageImg();
			} else if(requestCode == PICK_IMAGE) {
				try {
					// Copies the picked content from its content URI into IMGPATH/ImgPath in 4 KB
					// chunks.
					InputStream inputStream = CONTEXT.getContentResolver().openInputStream(data.getData());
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
							// Both streams are closed even when a read or write throws.
							output.close();
							inputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached even if the copy above threw, since that exception is caught inside.
					IMGNEW = ImgPath;
					AffichageImg();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}


	/* =============================================================================
	// Assigne le patient aux variables globales
	// ============================================================================= */
	@Override
	public void setPatient(Patient patient){
		PATIENT = patient;
		// A PATH of "-1" means no patient is selected, so the user is sent to the user-selection
		// screen.
		if (PATIENT.PATH.equals("-1")) {
			fragmentCommunicator.FragAction(R.id.nav_change_user);
		} else {
			Affichage();
		}
	} /** Fin de la fonction setPatient */


	/* =============================================================================
	// Charge les informations passees en fragment
	// ============================================================================= */
	@Override
	public void setFragmentData(String [][] data){
		// Check if it is the right number of fragment data
		if (data.length == 1){
			// Only a single pair {"PITNUM", index} is accepted; any other shape is ignored.
			if (data[0].length == 2){
				if (data[0][0].equals("PITNUM")){
					PITNUM = data[0][1];
					// Marking a new note before Affichage leaves the fields empty.
					if (PITNUM.equals("-1")) {
						NEW = true;
					}
					Affichage();
				}
			}
		}
	} /** Fin de la fonction setFragmentData */
}
