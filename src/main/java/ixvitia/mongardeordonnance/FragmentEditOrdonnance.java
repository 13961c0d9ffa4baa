/*
 * Edits one prescription of the current patient: doctor, date, delivery and duration fields plus a
 * photo. ORDONUM holds a decimal index into PATIENT.Ordonnances, "-1" for a new one and "" for
 * none. setFragmentData sets it from a single ("ORDONUM", value) row, and Affichage fills the form
 * and offers the patient's doctors as completions. The date field shows a calendar while focused,
 * and picking a day writes it into the field. validChange and DeleteFiche write through
 * PATIENT.CreateFile, request a reload and return to nav_ordo, and a camera photo waits in IMGNEW
 * until it is saved.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentEditOrdonnance extends LAFragment {

    final String TAG = "FragmentEditOrdonnance";
    View mainView;
    AutoCompleteTextView editTextORDO_MEDECIN;
    EditText editTextORDO_DATE;
    EditText editTextORDO_DELIV;
    EditText editTextORDO_DUREE;
    LAImageView imageViewORDO_IMG;
    CalendarView calendarViewORDO_DATE;
    LinearLayout calendarViewORDO_DATE_LAYOUT;
    Button buttonValid;
    Button buttonTakePicture;
    Button buttonDelPicture;
    Button buttonDel;
    SharedPreferences Prefs;
    String ImgPath = "";
    /**
     * Pending photo file name; "" means none, and when set it takes precedence over ORDO_IMG.
     */
    String IMGNEW = "";
    boolean NEW = false;

    /**
     * Decimal index into PATIENT.Ordonnances, "-1" for a prescription not yet created, "" when
     * nothing is selected.
     */
    String ORDONUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_edit_ordonnance, container, false);

        editTextORDO_MEDECIN = mainView.findViewById(R.id.editTextORDO_MEDECIN);
        editTextORDO_DATE = mainView.findViewById(R.id.editTextORDO_DATE);
        editTextORDO_DUREE = mainView.findViewById(R.id.editTextORDO_DUREE);
        editTextORDO_DELIV = mainView.findViewById(R.id.editTextORDO_DELIV);
        imageViewORDO_IMG = mainView.findViewById(R.id.imageViewORDO_IMG);
        imageViewORDO_IMG.setZoomable(false);

        calendarViewORDO_DATE_LAYOUT = mainView.findViewById(R.id.calendarViewORDO_DATE_LAYOUT);
        // Hidden until the date field gains focus.
        calendarViewORDO_DATE_LAYOUT.setVisibility(View.GONE);
        calendarViewORDO_DATE = mainView.findViewById(R.id.calendarViewORDO_DATE);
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

        // The calendar is visible exactly while the date field has focus.
        editTextORDO_DATE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    calendarViewORDO_DATE_LAYOUT.setVisibility(View.VISIBLE);
                }else{
                    calendarViewORDO_DATE_LAYOUT.setVisibility(View.GONE);
                }
            }
        });

        calendarViewORDO_DATE.setShowWeekNumber(false);
        calendarViewORDO_DATE.setFirstDayOfWeek(Calendar.MONDAY);
        calendarViewORDO_DATE.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // month is zero-based, hence +1: day 5 of month index 2 writes "5/3/" followed by
                // the year, which the dd/MM/yyyy parser in Affichage accepts.
                editTextORDO_DATE.setText(dayOfMonth+"/"+(month+1)+"/"+year);
                // Moving focus away hides the calendar through the date field's focus listener.
                editTextORDO_DUREE.requestFocus();
            }
        });


        // Fills the form in case the index and patient were set before the view existed.
        Affichage();
        return mainView;

    }

    /**
     * Drops the pending photo and, for an existing prescription, clears ORDO_IMG in memory only;
     * validChange stores it.
     */
    public void delPicture(){

        IMGNEW = "";

        if(!ORDONUM.equals("-1")) {
            PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG = "";
        }

        AffichageImg();

    }

    /**
     * Rebuilds the array without the entry at ORDONUM, compared as a number; e.g. 3 prescriptions
     * and ORDONUM "2" keep copies of 0 and 1. For "-1" it only navigates back.
     */
    public void DeleteFiche(){

        if(!ORDONUM.equals("-1")) {

            Ordonnance[] P = new Ordonnance[PATIENT.Ordonnances.length-1];
            int count = 0;
            for (int i = 0; i  < PATIENT.Ordonnances.length; i++) {

                if(i!=Integer.parseInt(ORDONUM)) {
                    P[count] = new Ordonnance(PATIENT.Ordonnances[i]);
                    ++count;
                }
            }
            PATIENT.Ordonnances = new Ordonnance[P.length];
            for (int i = 0; i  < P.length; i++) {
                PATIENT.Ordonnances[i] = new Ordonnance(P[i]);
            }

            // Stores the shortened list, then asks for the patient to be reloaded before leaving.
            PATIENT.CreateFile();
            fragmentCommunicator.ReloadPatient();

        }

        fragmentCommunicator.FragAction(R.id.nav_ordo);

    }

    /**
     * For "-1" first appends a blank Ordonnance after copies of the existing ones and points
     * ORDONUM at it; e.g. 4 prescriptions give index "4". All four text fields are then stored as
     * typed, including the date.
     */
    public void validChange(){

        if(ORDONUM.equals("-1")) {
            Ordonnance[] P = new Ordonnance[PATIENT.Ordonnances.length];
            for (int i = 0; i  < P.length; i++) {
                P[i] = new Ordonnance(PATIENT.Ordonnances[i]);
            }
            PATIENT.Ordonnances = new Ordonnance[P.length+1];
            for (int i = 0; i  < P.length; i++) {
                PATIENT.Ordonnances[i] = new Ordonnance(P[i]);
            }
            PATIENT.Ordonnances[P.length] = new Ordonnance();
            ORDONUM = ""+P.length;

        }

        PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_MEDECIN = editTextORDO_MEDECIN.getText().toString();
        PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_DUREE = editTextORDO_DUREE.getText().toString();
        PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_DELIV = editTextORDO_DELIV.getText().toString();
        PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_DATE = editTextORDO_DATE.getText().toString();
        // An empty pending photo leaves ORDO_IMG unchanged.
        if(!IMGNEW.equals("")) {
            PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG = IMGNEW;
        }

        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();

        fragmentCommunicator.FragAction(R.id.nav_ordo);

    }

    /**
     * Fills the form only when the view exists, a patient with PATH other than "-1" is loaded, an
     * index is set and NEW is still false.
     */
    public void Affichage(){

        if(mainView!=null){
            if(PATIENT!=null){

                if(!PATIENT.PATH.equals("-1")){

                    if(!ORDONUM.equals("") && !NEW){

                        // A new prescription gets only the doctor completions; the range check
                        // below then fails for "-1", so the fields stay blank.
                        if(ORDONUM.equals("-1")){
                            NEW = true;

                            // Each doctor is offered as "Docteur " followed by MED_NOM.
                            if(PATIENT.Medecins.length > 0){
                                String[] M = new String[PATIENT.Medecins.length];
                                for (int i = 0; i < PATIENT.Medecins.length; i++){
                                    M[i] = "Docteur "+PATIENT.Medecins[i].MED_NOM;
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_dropdown_item_1line, M);
                                editTextORDO_MEDECIN.setAdapter(adapter);
                            }

                        }else{
                            NEW = false;
                        }

                        if(PATIENT.Ordonnances.length > Integer.parseInt(ORDONUM) && Integer.parseInt(ORDONUM) >= 0){

                            int ORDOID = Integer.parseInt(ORDONUM);

                            editTextORDO_DATE.setText(PATIENT.Ordonnances[ORDOID].ORDO_DATE);
                            // If the stored date does not parse as dd/MM/yyyy, the exception is
                            // ignored and the calendar keeps its current day.
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                Calendar c = Calendar.getInstance();
                                c.setTime(format.parse(PATIENT.Ordonnances[ORDOID].ORDO_DATE));
                                calendarViewORDO_DATE.setDate(c.getTimeInMillis());
                                // Focusing the date field makes the focus listener show the
                                // calendar, now set to the stored day.
                                editTextORDO_DATE.requestFocus();
                            } catch (ParseException e) {
                            }
                            editTextORDO_DELIV.setText(PATIENT.Ordonnances[ORDOID].ORDO_DELIV);
                            editTextORDO_DUREE.setText(PATIENT.Ordonnances[ORDOID].ORDO_DUREE);
                            editTextORDO_MEDECIN.setText(PATIENT.Ordonnances[ORDOID].ORDO_MEDECIN);

                            if(PATIENT.Medecins.length > 0){
                                String[] M = new String[PATIENT.Medecins.length];
                                for (int i = 0; i < PATIENT.Medecins.length; i++){
                                    M[i] = "Docteur "+PATIENT.Medecins[i].MED_NOM;
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_dropdown_item_1line, M);
                                editTextORDO_MEDECIN.setAdapter(adapter);
                            }

                            AffichageImg();
                        }

                    }


                }



            }

        }

    }

    /**
     * A pending photo wins over the stored ORDO_IMG, and both are read under IMGPATH; the delete
     * button is enabled only while one of them is shown.
     */
    public void AffichageImg(){

        buttonDelPicture.setEnabled(false);

        imageViewORDO_IMG.setImageBitmap(null);

        if(!IMGNEW.equals("")) {
            imageViewORDO_IMG.setImageFile(IMGPATH+"/"+IMGNEW);
            buttonDelPicture.setEnabled(true);
        }else if(!ORDONUM.equals("-1") && !PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG.equals("")){
            imageViewORDO_IMG.setImageFile(IMGPATH + "/" + PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG);
            buttonDelPicture.setEnabled(true);
        }

    }

    /**
     * Unlike the medication form, this also runs for a new prescription. The name joins the doctor
     * and date texts with spaces, dots and slashes turned into underscores: "a.b" and "1/2/3" give
     * "ordo_img_a_b_1_2_3.jpg".
     */
    protected void startCameraActivity() {
        ImgPath = "ordo_img_"+editTextORDO_MEDECIN.getText().toString().replace(" ", "_").replace(".", "_").replace("/", "_")+"_"+editTextORDO_DATE.getText().toString().replace(" ", "_").replace(".", "_").replace("/", "_")+".jpg";

        File file = new File(IMGPATH+"/" + ImgPath);
        Uri outputFileUri = Uri.fromFile(file);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

        startActivityForResult( intent, 0 );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only then is the captured file name kept.
        if ( resultCode == Activity.RESULT_OK ) {

            // Recorded only after success; the prescription takes it when validChange runs.
            IMGNEW = ImgPath;

            AffichageImg();

        } else {
            Log.v(TAG, "User cancelled");
        }
    }

    /**
     * Without a loaded patient it returns to the prescription list; otherwise it refills the form.
     */
    @Override
    public void setPatient(Patient patient){
        PATIENT = patient;
        if(PATIENT.PATH.equals("-1")){
            fragmentCommunicator.FragAction(R.id.nav_ordo);
        }else{
            Affichage();
        }
    }

    @Override
    public void setFragmentData(String[][] data){

        // Only a single ("ORDONUM", value) row is used, with the value taken directly as the
        // index; any other shape is ignored.
        if(data.length == 1){
            if(data[0].length == 2){
                if(data[0][0].equals("ORDONUM")){
                    ORDONUM = data[0][1];
                    Affichage();
                }
            }
        }

    }

}
