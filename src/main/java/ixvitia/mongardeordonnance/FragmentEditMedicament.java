/*
 * Edits one medication of the current patient through a form with a comment, a type chosen by
 * three radio buttons (stored as "C", "A" or "P") and a photo. MEDOCNUM holds the edited entry as
 * a decimal index into PATIENT.Medicaments, with "-1" for a new entry and "" for none.
 * setFragmentData and setPatient set that index, then call Affichage to fill the form. validChange
 * and DeleteFiche write the patient with PATIENT.CreateFile, ask fragmentCommunicator to reload it
 * and return to the nav_ttt screen. A camera photo waits in IMGNEW until validChange copies it
 * into the entry.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class FragmentEditMedicament  extends LAFragment {

    final String TAG = "FragmentEditMedicament";
    View mainView;
    EditText editTextPRD_COMMENT;
    RadioButton radioButtonPRD_TYPEC;
    RadioButton radioButtonPRD_TYPEA;
    RadioButton radioButtonPRD_TYPEP;
    TextView editTextPRD_LIBELLE;
    LAImageView imageViewPRD_IMG;
    Button buttonValid;
    Button buttonTakePicture;
    Button buttonDelPicture;
    Button buttonDel;
    SharedPreferences Prefs;
    /**
     * File name built for the latest camera request; onActivityResult copies it into IMGNEW only
     * when the capture succeeds.
     */
    String ImgPath = "";
    /**
     * Pending photo file name not yet stored in the entry; "" means none, and when set it is shown
     * instead of PRD_IMG.
     */
    String IMGNEW = "";
    /**
     * Becomes true once the form is for a new entry; from then on Affichage leaves the form
     * untouched.
     */
    boolean NEW = false;

    /**
     * Decimal index into PATIENT.Medicaments, "-1" for an entry not yet created, "" when nothing
     * is selected.
     */
    String MEDOCNUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_edit_medicament, container, false);


        editTextPRD_COMMENT = mainView.findViewById(R.id.editTextPRD_COMMENT);
        radioButtonPRD_TYPEC = mainView.findViewById(R.id.radioButtonPRD_TYPEC);
        radioButtonPRD_TYPEA = mainView.findViewById(R.id.radioButtonPRD_TYPEA);
        radioButtonPRD_TYPEP = mainView.findViewById(R.id.radioButtonPRD_TYPEP);
        editTextPRD_LIBELLE = mainView.findViewById(R.id.editTextPRD_LIBELLE);
        imageViewPRD_IMG = mainView.findViewById(R.id.imageViewPRD_IMG);
        buttonValid = mainView.findViewById(R.id.buttonValid);
        buttonTakePicture = mainView.findViewById(R.id.buttonTakePicture);
        buttonDelPicture = mainView.findViewById(R.id.buttonDelPicture);
        buttonDel = mainView.findViewById(R.id.buttonDel);

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteFiche();
            }
        });
        buttonDelPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delPicture();

            }
        });
        buttonValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validChange();

            }
        });
        buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startCameraActivity();

            }
        });

        // Fills the form in case the patient and index arrived before the view existed; Affichage
        // does nothing while mainView is null.
        Affichage();
        return mainView;

    }



    /**
     * Rebuilds the array without the entry at MEDOCNUM, copying each remaining entry; e.g. with 3
     * entries and MEDOCNUM "1" the result holds copies of entries 0 and 2. For "-1" or "" nothing
     * is stored and it only navigates back.
     */
    public void DeleteFiche(){

        if(!MEDOCNUM.equals("-1") && !MEDOCNUM.equals("")) {

            // One slot smaller than the current array, so MEDOCNUM must name an existing index for
            // count to fill it exactly.
            Medicament[] P = new Medicament[PATIENT.Medicaments.length-1];
            int count = 0;
            for (int i = 0; i  < PATIENT.Medicaments.length; i++) {

                // The index is compared as text, so i = 1 is skipped when MEDOCNUM is "1".
                if(!MEDOCNUM.equals(""+i)) {
                    P[count] = new Medicament(PATIENT.Medicaments[i]);
                    ++count;
                }
            }
            PATIENT.Medicaments = new Medicament[P.length];
            for (int i = 0; i  < P.length; i++) {
                PATIENT.Medicaments[i] = new Medicament(P[i]);
            }

            // Stores the shortened list, then asks for the patient to be reloaded so other screens
            // see the change.
            PATIENT.CreateFile();
            fragmentCommunicator.ReloadPatient();

        }

        // Runs whether or not anything was deleted.
        fragmentCommunicator.FragAction(R.id.nav_ttt);

    }

    /**
     * Drops the pending photo and, for an existing entry, clears PRD_IMG in memory only; nothing
     * is written until validChange saves.
     */
    public void delPicture(){


        IMGNEW = "";

        if(!MEDOCNUM.equals("-1")) {
            PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG = "";
        }

        AffichageImg();
    }

    /**
     * For a new entry ("-1") first grows the array by one, copying each existing entry and
     * appending a blank Medicament, then points MEDOCNUM at it; e.g. 2 entries make MEDOCNUM "2".
     * The form values then go into that entry; PRD_LIBELLE is not written here.
     */
    public void validChange(){

        if(MEDOCNUM.equals("-1")) {
            Medicament[] P = new Medicament[PATIENT.Medicaments.length];
            for (int i = 0; i  < P.length; i++) {
                P[i] = new Medicament(PATIENT.Medicaments[i]);
            }
            PATIENT.Medicaments = new Medicament[P.length+1];
            for (int i = 0; i  < P.length; i++) {
                PATIENT.Medicaments[i] = new Medicament(P[i]);
            }
            PATIENT.Medicaments[P.length] = new Medicament();
            MEDOCNUM = ""+P.length;

        }

        PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_COMMENT = editTextPRD_COMMENT.getText().toString();
        // If no radio button is checked, PRD_TYPE keeps its previous value.
        if(radioButtonPRD_TYPEC.isChecked()){
            PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE = "C";
        }else if(radioButtonPRD_TYPEA.isChecked()) {
            PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE = "A";
        }else if(radioButtonPRD_TYPEP.isChecked()) {
            PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE = "P";
        }
        // An empty pending photo leaves PRD_IMG as it is, so a picture cleared by delPicture stays
        // cleared.
        if(!IMGNEW.equals("")) {
            PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG = IMGNEW;
        }

        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();

        fragmentCommunicator.FragAction(R.id.nav_ttt);

    }

    /**
     * Fills the form from entry MEDOCNUM only when the view exists, a patient with PATH other than
     * "-1" is loaded and an index is set.
     */
    public void Affichage(){

        if(mainView!=null){
            if(PATIENT!=null){

                if(!PATIENT.PATH.equals("-1")){

                    // Once NEW is true, later calls change nothing, so a form for a new entry is
                    // not overwritten.
                    if(!MEDOCNUM.equals("") && !NEW){

                        if(MEDOCNUM.equals("-1")){
                            NEW = true;
                        }else{
                            NEW = false;
                        }

                        // "-1" fails this range check, so a new entry only sets NEW and leaves the
                        // fields blank.
                        if(PATIENT.Medicaments.length > Integer.parseInt(MEDOCNUM) && Integer.parseInt(MEDOCNUM) >= 0){

                            int MEDID = Integer.parseInt(MEDOCNUM);

                            editTextPRD_LIBELLE.setText(PATIENT.Medicaments[MEDID].PRD_LIBELLE);
                            editTextPRD_COMMENT.setText(PATIENT.Medicaments[MEDID].PRD_COMMENT);

                            // A type other than "A", "C" or "P" leaves the radio buttons as they
                            // were.
                            if(PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE.equals("A")){
                                radioButtonPRD_TYPEA.setChecked(true);
                            }else if(PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE.equals("C")){
                                radioButtonPRD_TYPEC.setChecked(true);
                            }else if(PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_TYPE.equals("P")){
                                radioButtonPRD_TYPEP.setChecked(true);
                            }

                            AffichageImg();
                        }

                    }

                }



            }

        }

    }

    /**
     * Shows the pending photo if one was taken, otherwise the stored one, and enables the delete
     * button only when an image is shown.
     */
    public void AffichageImg(){

        // Reset first so an earlier image and an enabled button do not remain when neither source
        // has a picture.
        buttonDelPicture.setEnabled(false);

        imageViewPRD_IMG.setImageBitmap(null);

        if(!IMGNEW.equals("")) {

            // Reads from the MonGardeOrdonnance/Images folder on external storage, the same folder
            // startCameraActivity writes into.
            imageViewPRD_IMG.setImageFile(Environment.getExternalStorageDirectory().toString()+"/MonGardeOrdonnance/Images/" + IMGNEW);
            buttonDelPicture.setEnabled(true);

        }else if(!MEDOCNUM.equals("-1") && !PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG.equals("")){

            imageViewPRD_IMG.setImageFile(Environment.getExternalStorageDirectory().toString()+"/MonGardeOrdonnance/Images/" + PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG);
            buttonDelPicture.setEnabled(true);

        }

    }

    /**
     * Only for existing entries. Builds the file name from the label with spaces, dots and slashes
     * turned into underscores (label "ab 1.5/j" gives "medoc_img_ab_1_5_j.jpg"), then asks a
     * camera app to write the photo to that file.
     */
    protected void startCameraActivity() {
        if(!MEDOCNUM.equals("-1")) {
            ImgPath = "medoc_img_" + PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_LIBELLE.replace(" ", "_").replace(".", "_").replace("/", "_") + ".jpg";

            File file = new File(android.os.Environment.getExternalStorageDirectory().toString()+"/MonGardeOrdonnance/Images/" + ImgPath);

            Uri outputFileUri = Uri.fromFile(file);

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

            startActivityForResult( intent, 0 );

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On cancel the previous pending photo stays.
        if ( resultCode == Activity.RESULT_OK ) {

            // Only the name is recorded; the entry takes it when validChange runs.
            IMGNEW = ImgPath;

            AffichageImg();

        }

    }

    /**
     * With no patient loaded (PATH "-1") it opens the user selection screen. Otherwise, if
     * setFragmentData stored a two-row retDATA whose first row is ("MEDOCNUM", number), it looks
     * up the entry by PRD_NUM and type and shows it.
     */
    @Override
    public void setPatient(Patient patient){
        PATIENT = patient;
        if(PATIENT.PATH.equals("-1")){
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }else{
            if(retDATA!=null) {
                if (retDATA.length == 2) {
                    if (PATIENT != null && !PATIENT.PATH.equals("-1") && !retDATA[0][1].equals("-1")) {
                        if (retDATA[0].length == 2) {
                            if (retDATA[0][0].equals("MEDOCNUM")) {
                                MEDOCNUM = "";
                                // Stops at the first entry whose type and PRD_NUM both match; if
                                // none match MEDOCNUM stays "" and the form stays empty.
                                for (int i = 0; i < PATIENT.Medicaments.length && MEDOCNUM.equals(""); i++) {
                                    // The second row's value must equal PRD_TYPE and the first
                                    // row's value must equal PRD_NUM written as text.
                                    if (PATIENT.Medicaments[i].PRD_TYPE.equals(retDATA[1][1])) {
                                        if (retDATA[0][1].equals(PATIENT.Medicaments[i].PRD_NUM + "")) {
                                            MEDOCNUM = i + "";
                                        }
                                    }
                                }
                                if (MEDOCNUM.equals("-1")) {
                                    NEW = true;
                                }
                                Affichage();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps data in retDATA so setPatient can resolve it once a patient arrives.
     */
    @Override
    public void setFragmentData(String[][] data){

        retDATA = data;

        // With two rows and a loaded patient, the first value is a PRD_NUM looked up together with
        // the type in the second row, as in setPatient.
        if (retDATA.length == 2 && PATIENT != null && !PATIENT.PATH.equals("-1") && !retDATA[0][1].equals("-1")) {
            if (retDATA[0].length == 2) {
                if (retDATA[0][0].equals("MEDOCNUM")) {
                    MEDOCNUM = "";
                    for (int i = 0; i < PATIENT.Medicaments.length && MEDOCNUM.equals(""); i++) {
                        if (PATIENT.Medicaments[i].PRD_TYPE.equals(retDATA[1][1])) {
                            if (retDATA[0][1].equals(PATIENT.Medicaments[i].PRD_NUM + "")) {
                                MEDOCNUM = i + "";
                            }
                        }
                    }
                    if (MEDOCNUM.equals("-1")) {
                        NEW = true;
                    }
                    Affichage();
                }
            }
        }else{
            // Otherwise the first row's value is taken directly as the array index, where "-1"
            // opens a new entry.
            if(data[0].length == 2){
                if(data[0][0].equals("MEDOCNUM")){
                    MEDOCNUM = data[0][1];
                    if(MEDOCNUM.equals("-1")){
                        NEW = true;
                    }
                    Affichage();
                }
            }
        }

    }

}
