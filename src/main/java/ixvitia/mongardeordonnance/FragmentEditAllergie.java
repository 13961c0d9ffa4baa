/*
 * Edits, adds or removes one entry of the current patient's Hypersensibilites array, chosen by the
 * index string HYPERSNUM that setFragmentData receives, where "-1" means a new entry. Affichage
 * fills the comment and label fields from that entry once the view, the patient and the index are
 * all known. Saving or deleting rebuilds the array, writes the patient with CreateFile, asks the
 * communicator to reload the patient, then goes back to the allergy list. Only CAL_COMMENT is
 * taken from the form; CAL_LIBELLE is only displayed.
 */
package ixvitia.mongardeordonnance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FragmentEditAllergie extends LAFragment {

    final String TAG="FragmentEditAllergie";
    boolean NEW = false;
    EditText editTextCAL_COMMENT;
    TextView textViewCAL_LIBELLE;

    SharedPreferences Prefs;

    Button buttonDel;
    Button buttonValid;

    View mainView;

    /**
     * Index of the edited entry as a string; empty until setFragmentData supplies one.
     */
    String HYPERSNUM = "";

    public FragmentEditAllergie()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_edit_allergie, container, false);

        editTextCAL_COMMENT = mainView.findViewById(R.id.editTextCAL_COMMENT);
        textViewCAL_LIBELLE = mainView.findViewById(R.id.textViewCAL_LIBELLE);

        buttonDel = mainView.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DeleteFiche();
            }
        });

        buttonValid = mainView.findViewById(R.id.buttonValid);
        buttonValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                validChange();
            }
        });

        Affichage();

        return mainView;
    }

    public void DeleteFiche()
    {
        // A new entry ("-1") has nothing stored yet, so only the navigation back happens.
        if(!HYPERSNUM.equals("-1")) {

            // The rebuilt array is one shorter, e.g. with 3 entries and HYPERSNUM "1", entries 0
            // and 2 land in slots 0 and 1.
            Hypersensibilite[] P = new Hypersensibilite[PATIENT.Hypersensibilites.length-1];

            int count = 0;
            //On recopie les hypersensibilités existantes, sauf celle supprimée
            for (int i = 0; i < PATIENT.Hypersensibilites.length; i++) {
                if (i != Integer.parseInt(HYPERSNUM)) {
                    P[count] = new Hypersensibilite(PATIENT.Hypersensibilites[i]);
                    count++;
                }
            }

            // A fresh array is built from new Hypersensibilite objects and given to the patient
            // before the file is written.
            PATIENT.Hypersensibilites = new Hypersensibilite[P.length];
            for (int i = 0; i < P.length; i++) {
                PATIENT.Hypersensibilites[i] = new Hypersensibilite(P[i]);
            }
            PATIENT.CreateFile();

            fragmentCommunicator.ReloadPatient();
        }
        fragmentCommunicator.FragAction(R.id.nav_allergie);
    }

    public void validChange()
    {
        //Si nouveau
        if(HYPERSNUM.equals("-1"))
        {
            // Adding grows the array by one: existing entries go to a temporary array, then into a
            // larger one with an empty Hypersensibilite appended at the end.
            Hypersensibilite[] P = new Hypersensibilite[PATIENT.Hypersensibilites.length];
            //On recopie les hypersensibilités existantes
            for (int i = 0; i < P.length; i++) {
                P[i] = new Hypersensibilite(PATIENT.Hypersensibilites[i]);
            }

            PATIENT.Hypersensibilites = new Hypersensibilite[P.length+1];
            for (int i = 0; i < P.length; i++) {
                PATIENT.Hypersensibilites[i] = new Hypersensibilite(P[i]);
            }
            PATIENT.Hypersensibilites[P.length] = new Hypersensibilite();
            // HYPERSNUM now points at the appended slot, e.g. 2 existing entries give "2", so the
            // shared update below writes the new entry.
            HYPERSNUM=""+P.length;
        }

        PATIENT.Hypersensibilites[Integer.parseInt(HYPERSNUM)].CAL_COMMENT =
                editTextCAL_COMMENT.getText().toString();

        // Order matters: the file is written first, then the patient is reloaded, then the list is
        // shown.
        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();
        fragmentCommunicator.FragAction(R.id.nav_allergie);
    }

    public void Affichage()
    {
        // An empty index means none has been received yet; once NEW is set, later calls leave the
        // blank new-entry form alone.
        if(mainView == null || PATIENT == null || PATIENT.PATH.equals("-1") || HYPERSNUM.equals("") || NEW) return;

        if(HYPERSNUM.equals("-1")) {
            NEW = true;
        }
        else {
            NEW =false;
            // A negative or out-of-range index leaves the fields untouched.
            if (PATIENT.Hypersensibilites.length > Integer.parseInt(HYPERSNUM) && Integer.parseInt(HYPERSNUM) >= 0) {

                int HYPERSID = Integer.parseInt(HYPERSNUM);

                editTextCAL_COMMENT.setText(PATIENT.Hypersensibilites[HYPERSID].CAL_COMMENT);
                textViewCAL_LIBELLE.setText(PATIENT.Hypersensibilites[HYPERSID].CAL_LIBELLE);
            }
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
    public void setFragmentData(String[][] data) {
        // Only a single pair whose key is "HYPERSNUM" is accepted; any other data is ignored.
        if(data.length == 1 && data[0].length == 2)
        {
            if(data[0][0].equals("HYPERSNUM")) {
                HYPERSNUM = data[0][1];
                // NEW is set before Affichage, so that call returns at once and the form stays
                // blank.
                if(HYPERSNUM.equals("-1")) NEW = true;
                Affichage();
            }
        }
    }



}
