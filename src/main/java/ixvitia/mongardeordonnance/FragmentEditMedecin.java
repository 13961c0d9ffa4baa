/*
 * Edits, adds or removes one doctor of the current patient's Medecins array, chosen by the index
 * string MEDNUM passed through setFragmentData, where "-1" means a new doctor. Affichage fills the
 * text fields from that doctor and attaches SPE as autocomplete suggestions for the specialty
 * field; SPE is filled by setFragmentRetObject after the database is asked for specialties, which
 * happens once both database and communicator are set. A camera photo is written under
 * MonGardeOrdonnance/Images on external storage and its file name waits in IMGNEW until
 * validChange stores it. Each save or delete writes the patient file, reloads the patient and
 * returns to the doctor list.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class FragmentEditMedecin extends LAFragment {

    final String TAG="FragmentEditMedecin";
    boolean NEW = false;
    EditText editTextMED_NOM;
    EditText editTextMED_TEL;
    EditText editTextMED_PORT;
    EditText editTextMED_ADRESSE;
    EditText editTextMED_COMMENT;
    AutoCompleteTextView editTextMED_SPE;
    EditText editTextMED_MAIL;
    LAImageView imageViewMED_IMG;

    SharedPreferences Prefs;

    Button buttonDel;
    Button buttonValid;
    Button buttonTakePicture;
    Button buttonDelPicture;

    View mainView;

    /**
     * Index of the edited doctor as a string; empty until setFragmentData supplies it, "-1" for a
     * new doctor.
     */
    String MEDNUM = "";

    /**
     * File name chosen by the last camera request; it becomes IMGNEW only when the camera reports
     * success.
     */
    String ImgPath = "";

    /**
     * File name of a photo taken but not yet stored on the doctor; empty means no pending photo.
     */
    String IMGNEW = "";

    /**
     * Specialty suggestions; empty until setFragmentRetObject supplies an array.
     */
    String[] SPE = {};

    public FragmentEditMedecin()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_edit_medecin, container, false);

        editTextMED_NOM = mainView.findViewById(R.id.editTextMED_NOM);
        editTextMED_TEL = mainView.findViewById(R.id.editTextMED_TEL);
        editTextMED_PORT = mainView.findViewById(R.id.editTextMED_PORT);
        editTextMED_ADRESSE = mainView.findViewById(R.id.editTextMED_ADRESSE);
        editTextMED_COMMENT = mainView.findViewById(R.id.editTextMED_COMMENT);
        editTextMED_SPE = mainView.findViewById(R.id.editTextMED_SPE);
        editTextMED_MAIL = mainView.findViewById(R.id.editTextMED_MAIL);
        imageViewMED_IMG = mainView.findViewById(R.id.imageViewMED_IMG);

        buttonValid = mainView.findViewById(R.id.buttonValid);
        buttonTakePicture = mainView.findViewById(R.id.buttonTakePicture);
        buttonDelPicture = mainView.findViewById(R.id.buttonDelPicture);
        buttonDel = mainView.findViewById(R.id.buttonDel);

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DeleteFiche();
            }
        });

        buttonDelPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                delPicture();
            }
        });

        buttonValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                validChange();
            }
        });

        buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startCameraActivity();
            }
        });

        Affichage();

        return mainView;
    }

    public void DeleteFiche()
    {
        // A new doctor ("-1") has nothing stored yet, so only the navigation back happens.
        if(!MEDNUM.equals("-1")) {

            // The rebuilt array is one shorter, e.g. with 4 doctors and MEDNUM "2", entries 0, 1
            // and 3 land in slots 0 to 2.
            Medecin[] P = new Medecin[PATIENT.Medecins.length-1];

            int count = 0;
            //On recopie les médecins existants, sauf celui supprimé
            for (int i = 0; i < PATIENT.Medecins.length; i++) {
                if (i != Integer.parseInt(MEDNUM)) {
                    P[count] = new Medecin(PATIENT.Medecins[i]);
                    count++;
                }
            }

            PATIENT.Medecins = new Medecin[P.length];
            for (int i = 0; i < P.length; i++) {
                PATIENT.Medecins[i] = new Medecin(P[i]);
            }
            PATIENT.CreateFile();

            fragmentCommunicator.ReloadPatient();
        }
        fragmentCommunicator.FragAction(R.id.nav_medecin);
    }

    public void delPicture()
    {
        IMGNEW = "";
        // The stored image name is cleared in memory only; it reaches the file when validChange or
        // DeleteFiche calls CreateFile.
        if(!MEDNUM.equals("-1")) PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG="";
        AffichageImg();
    }

    public void validChange()
    {
        //Si nouveau
        if(MEDNUM.equals("-1"))
        {
            // Adding grows the array by one: existing doctors go to a temporary array, then into a
            // larger one with an empty Medecin appended at the end.
            Medecin[] P = new Medecin[PATIENT.Medecins.length];
            //On recopie les médecins existants
            for (int i = 0; i < P.length; i++) {
                P[i] = new Medecin(PATIENT.Medecins[i]);
            }

            PATIENT.Medecins = new Medecin[P.length+1];
            for (int i = 0; i < P.length; i++) {
                PATIENT.Medecins[i] = new Medecin(P[i]);
            }
            PATIENT.Medecins[P.length] = new Medecin();
            // MEDNUM now points at the appended slot, e.g. 3 existing doctors give "3", so the
            // assignments below fill the new entry.
            MEDNUM=""+P.length;
        }

        // Every text field overwrites the doctor's value, blank ones included.
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_NOM = editTextMED_NOM.getText().toString();

        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_TEL = editTextMED_TEL.getText().toString();
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_PORT = editTextMED_PORT.getText().toString();
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_ADRESSE = editTextMED_ADRESSE.getText().toString();
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_COMMENT =
                editTextMED_COMMENT.getText().toString();
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_SPE =
                editTextMED_SPE.getText().toString();
        PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_MAIL =
                editTextMED_MAIL.getText().toString();

        // The stored image name changes only when a photo is pending; otherwise it keeps its
        // value, which delPicture may already have emptied.
        if(!IMGNEW.equals("")) PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG = IMGNEW;

        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();
        fragmentCommunicator.FragAction(R.id.nav_medecin);
    }

    public void Affichage()
    {
        // With no NEW guard here, a later call for a new doctor can still attach the suggestions
        // once SPE arrives.
        if(mainView == null || PATIENT == null || PATIENT.PATH.equals("-1") || MEDNUM.equals("")) return;

        if(MEDNUM.equals("-1")) {
            NEW = true;
            if(SPE.length>0) {
                // For a new doctor the text fields stay blank and only the suggestion list is
                // attached, when non-empty.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_dropdown_item_1line,
                        SPE);
                editTextMED_SPE.setAdapter(adapter);
            }
        }
        else {
            NEW =false;
            // A negative or out-of-range index leaves the fields untouched.
            if (PATIENT.Medecins.length > Integer.parseInt(MEDNUM) && Integer.parseInt(MEDNUM) >= 0) {

                int MEDID = Integer.parseInt(MEDNUM);

                editTextMED_NOM.setText(PATIENT.Medecins[MEDID].MED_NOM);

                editTextMED_TEL.setText(PATIENT.Medecins[MEDID].MED_TEL);
                editTextMED_PORT.setText(PATIENT.Medecins[MEDID].MED_PORT);
                editTextMED_ADRESSE.setText(PATIENT.Medecins[MEDID].MED_ADRESSE);
                editTextMED_COMMENT.setText(PATIENT.Medecins[MEDID].MED_COMMENT);
                editTextMED_SPE.setText(PATIENT.Medecins[MEDID].MED_SPE);
                editTextMED_MAIL.setText(PATIENT.Medecins[MEDID].MED_MAIL);

                if(SPE.length>0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_dropdown_item_1line,
                            SPE);
                    editTextMED_SPE.setAdapter(adapter);
                }
                // The image is shown only for an existing doctor; a new one can only display a
                // pending photo after the camera returns.
                AffichageImg();

            }
        }
    }

    public void AffichageImg()
    {
        // Button and image are reset first, so each branch below only has to turn them on.
        buttonDelPicture.setEnabled(false);
        imageViewMED_IMG.setImageBitmap(null);

        // A pending photo takes precedence over the doctor's stored image.
        if(!IMGNEW.equals(""))
        {
            imageViewMED_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() +
                    "/MonGardeOrdonnance/Images/" + IMGNEW);
            buttonDelPicture.setEnabled(true);
        }
        else if(!MEDNUM.equals("-1") && !PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG.equals(""))
        {
            // Reached only for an existing doctor with a non-empty MED_IMG, because index "-1"
            // cannot be read from the array.
            imageViewMED_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() +
                    "/MonGardeOrdonnance/Images/" + PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG);
            buttonDelPicture.setEnabled(true);
        }
    }

    //Camera
    protected void startCameraActivity() {
        // Spaces, dots and slashes in the name become underscores, e.g. "Dr. Martin" gives
        // med_img_Dr__Martin.jpg; the same name always maps to the same file.
        ImgPath = "med_img_" + editTextMED_NOM.getText().toString().replace(" ", "_").replace(".", "_").replace("/", "_") + ".jpg";

        File newfile = new File(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + ImgPath);

        Uri outputFileUri = Uri.fromFile(newfile);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the picture to that file instead of returning
        // it in the result.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // Request code 0; onActivityResult looks only at the result code.
        startActivityForResult(cameraIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture leaves IMGNEW as it was, so an earlier pending photo is kept.
        if(resultCode == Activity.RESULT_OK )
        {
            IMGNEW = ImgPath;
            AffichageImg();
        }
    }

    @Override
    public void setDataBase(LADataBase mydb) {
        db = mydb;
        // The search runs only when both database and communicator are set; both setters check, so
        // whichever is set last starts it, after handing the communicator to the database.
        if(db!=null && fragmentCommunicator != null) {
            db.setFragmentCommunicator(fragmentCommunicator);
            db.SearchSpecialite();
        }
    }

    @Override
    public void setFragmentCommunicator(LAFragentCommunicator fc) {
        fragmentCommunicator = fc;
        // Same check as setDataBase, covering the case where the database was set first.
        if(db!=null && fragmentCommunicator != null) {
            db.setFragmentCommunicator(fragmentCommunicator);
            db.SearchSpecialite();
        }
    }

    @Override
    public void setPatient(Patient pa) {
        PATIENT = pa;
        // A PATH of "-1" means no usable patient, so the change-user screen is opened instead of
        // the form.
        if(PATIENT.PATH.equals("-1")) fragmentCommunicator.FragAction(R.id.nav_change_user);
        else Affichage();
    }

    @Override
    public void setFragmentRetObject(Object object) {
        // The object must be a String array; Affichage is then re-run to attach the suggestions.
        SPE = (String[]) object;
        Affichage();
    }

    @Override
    public void setFragmentData(String[][] data) {
        // Only a single pair whose key is "MEDNUM" is accepted; any other data is ignored.
        if(data.length == 1 && data[0].length == 2)
        {
            if(data[0][0].equals("MEDNUM")) {
                MEDNUM = data[0][1];
                if(MEDNUM.equals("-1")) NEW = true;
                Affichage();
            }
        }
    }
}
