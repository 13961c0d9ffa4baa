/*
 * Edits one pharmacy entry (name, address, phone, fax, mail, comment and an O/N flag) in the
 * current patient's Pharmacies array, or adds a new one. setFragmentData passes the entry index as
 * a string under the key PHARMANUM, "-1" meaning a new entry, and setPatient passes the patient.
 * Affichage copies the entry into the views only once the inflated view, the patient and the index
 * are all set, so onCreateView, setPatient and setFragmentData may arrive in any order. The delete
 * and validate buttons rebuild the array, call PATIENT.CreateFile and ReloadPatient, then navigate
 * to the pharmacy list.
 */
package ixvitia.mongardeordonnance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class FragmentEditPharmacie extends LAFragment {
    final String TAG="FragmentEditPharmacie";
    /**
     * Set for a new entry; once true, Affichage no longer overwrites what the user has typed.
     */
    boolean NEW=false;
    SharedPreferences Prefs;
    View mainView;
    Button buttonDel;
    Button buttonValid;
    EditText editTextPHAR_NOM;
    EditText editTextPHAR_ADRESSE;
    EditText editTextPHAR_FAX;
    EditText editTextPHAR_TEL;
    EditText editTextPHAR_MAIL;
    EditText editTextPHAR_COMMENT;
    RadioButton radioButtonPHAR_OKOui;
    RadioButton radioButtonPHAR_OKNon;
    /**
     * Index of the edited pharmacy as text: "" before setFragmentData, "-1" for a new entry.
     */
    String PHARMANUM="";




    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_edit_pharmacie, container, false);

        editTextPHAR_NOM = mainView.findViewById(R.id.editTextPHAR_NOM);
        editTextPHAR_ADRESSE = mainView.findViewById(R.id.editTextPHAR_ADRESSE);
        editTextPHAR_TEL = mainView.findViewById(R.id.editTextPHAR_TEL);
        editTextPHAR_FAX = mainView.findViewById(R.id.editTextPHAR_FAX);
        editTextPHAR_MAIL = mainView.findViewById(R.id.editTextPHAR_MAIL);
        editTextPHAR_COMMENT = mainView.findViewById(R.id.editTextPHAR_COMMENT);
        radioButtonPHAR_OKOui = mainView.findViewById(R.id.radioButtonPHAR_OKOui);
        radioButtonPHAR_OKNon = mainView.findViewById(R.id.radioButtonPHAR_OKNon);
        buttonDel = mainView.findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DeleteFiche();
            }
        });
        buttonValid = mainView.findViewById(R.id.buttonValid);
        buttonValid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                validChange();
            }
        });
        Affichage();
        return mainView;
    }

    public void DeleteFiche()
    {
        //Ligne déjà existante?
        if (!PHARMANUM.equals("-1"))
        {
            // Builds an array one shorter that skips the edited index, e.g. 4 pharmacies with
            // PHARMANUM "2" keep copies of entries 0, 1 and 3.
            Pharmacie[]P = new Pharmacie[PATIENT.Pharmacies.length-1];
            int count =0;
            for (int i=0;i<PATIENT.Pharmacies.length;i+=1) {
                if (i != Integer.parseInt(PHARMANUM)) {
                    P[count] = new Pharmacie(PATIENT.Pharmacies[i]);
                    count += 1;
                }
            }
            // Writes the shortened copy back, persists the patient and reloads it.
            PATIENT.Pharmacies=new Pharmacie[P.length];
            for (int i=0;i<P.length;i+=1)
                PATIENT.Pharmacies[i]=new Pharmacie(P[i]);
            PATIENT.CreateFile();
            fragmentCommunicator.ReloadPatient();
        }
        // Navigates back to the list even when there was nothing to delete, so a new entry that
        // was never validated is dropped.
        fragmentCommunicator.FragAction(R.id.nav_pharmacie);
    }
    public void validChange() {
        //Ligne déjà existante?
        if (PHARMANUM.equals("-1"))
        {
            // For a new entry, copies the array into one slot larger, appends an empty Pharmacie
            // and sets PHARMANUM to its index; with 3 pharmacies the new one lands at index 3 and
            // PHARMANUM becomes "3".
            Pharmacie[]P = new Pharmacie[PATIENT.Pharmacies.length];
            for (int i=0;i<P.length;i+=1)
                P[i]=new Pharmacie(PATIENT.Pharmacies[i]);
            PATIENT.Pharmacies=new Pharmacie[P.length+1];
            for (int i=0;i<P.length;i+=1)
                PATIENT.Pharmacies[i]=new Pharmacie(P[i]);
            PATIENT.Pharmacies[P.length]=new Pharmacie();
            PHARMANUM=P.length+"";
        }
        // Every text field is read back into the entry at PHARMANUM, whether it was just appended
        // or already existed.
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_NOM = editTextPHAR_NOM.getText().toString();
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_COMMENT = editTextPHAR_COMMENT.getText().toString();
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_MAIL = editTextPHAR_MAIL.getText().toString();
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_FAX = editTextPHAR_FAX.getText().toString();
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_ADRESSE = editTextPHAR_ADRESSE.getText().toString();
        PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_TEL = editTextPHAR_TEL.getText().toString();
        // The flag is stored as "O" when the Oui button is checked and "N" in every other case,
        // including when neither button is checked.
        if (radioButtonPHAR_OKOui.isChecked())
        {
            PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_OK = "O";
        }
        else
        {
            PATIENT.Pharmacies[Integer.parseInt(PHARMANUM)].PHAR_OK = "N";
        }
        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();
        fragmentCommunicator.FragAction(R.id.nav_pharmacie);

    }
    public void  Affichage()
    {
        if ((mainView!=null)&&(PATIENT!=null)&&(!PATIENT.PATH.equals("-1"))&&(!PHARMANUM.equals(""))&&(!NEW)) {
            if (PHARMANUM.equals("-1")) {
                NEW=true;
            } else {
                NEW=false;
                // Fills the views only for an index inside the array; a value past the end or
                // below zero leaves them untouched.
                if ((PATIENT.Pharmacies.length>Integer.parseInt(PHARMANUM))&&(Integer.parseInt(PHARMANUM)>=0))
                {
                    int PHARID=Integer.parseInt(PHARMANUM);
                    editTextPHAR_NOM.setText(PATIENT.Pharmacies[PHARID].PHAR_NOM);
                    editTextPHAR_ADRESSE.setText(PATIENT.Pharmacies[PHARID].PHAR_ADRESSE);
                    editTextPHAR_TEL.setText(PATIENT.Pharmacies[PHARID].PHAR_TEL);
                    editTextPHAR_FAX.setText(PATIENT.Pharmacies[PHARID].PHAR_FAX);
                    editTextPHAR_MAIL.setText(PATIENT.Pharmacies[PHARID].PHAR_MAIL);
                    editTextPHAR_COMMENT.setText(PATIENT.Pharmacies[PHARID].PHAR_COMMENT);

                    // Any PHAR_OK value other than "O" checks the Non button.
                    if (PATIENT.Pharmacies[PHARID].PHAR_OK.equals("O"))
                        radioButtonPHAR_OKOui.setChecked(true);
                    else
                        radioButtonPHAR_OKNon.setChecked(true);
                }
            }
        }
    }

    public void setPatient(Patient pa) {
        PATIENT=pa;
        // A patient whose PATH is "-1" sends the user to the pharmacy list instead of filling the
        // form.
        if (PATIENT.PATH.equals("-1"))
            fragmentCommunicator.FragAction(R.id.nav_pharmacie);
        else
            Affichage();
    }
    public void setFragmentData(String[][]data) {
        // Only a single pair {"PHARMANUM", value} is taken; any other data is ignored.
        if  ((data.length==1)&&(data[0].length==2)&&(data[0][0].equals("PHARMANUM"))) {
            PHARMANUM=data[0][1];
            if (PHARMANUM.equals("-1"))
                NEW=true;
            Affichage();
        }

    }
}
