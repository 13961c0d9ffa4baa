/*
 * Edits the comment of one pathology entry in the current patient's Pathologies array, or adds a
 * new entry. setFragmentData supplies the entry index as a string under the key PATHONUM, where
 * "-1" means a new entry, and setPatient supplies the patient. Both of these, and onCreateView,
 * call Affichage, which fills the views only once the view, the patient and the index are all
 * present, so the three calls can arrive in any order. Delete and validate rebuild the array, call
 * PATIENT.CreateFile and ReloadPatient, then ask fragmentCommunicator to show the pathology list.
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

public class FragmentEditPathologie extends LAFragment {
    final String TAG="FragmentEditPathologie";
    /**
     * True when editing a new entry; while set, Affichage leaves the views as they are.
     */
    boolean NEW=false;
    SharedPreferences Prefs;
    View mainView;
    Button buttonDel;
    Button buttonValid;
    EditText editTextETP_COMMENT;
    TextView textViewETP_INTITULE;
    /**
     * Index of the entry being edited, as text: "" until setFragmentData runs, "-1" for a new
     * entry.
     */
    String PATHONUM="";




    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_edit_pathologie, container, false);

        editTextETP_COMMENT = mainView.findViewById(R.id.editTextETP_COMMENT);
        textViewETP_INTITULE = mainView.findViewById(R.id.textViewETP_INTITULE);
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
        if (!PATHONUM.equals("-1"))
        {
            // Builds a copy one element shorter that skips the edited index, e.g. 3 entries and
            // PATHONUM "1" keep copies of entries 0 and 2.
            Pathologie[]P = new Pathologie[PATIENT.Pathologies.length-1];
            int count =0;
            for (int i=0;i<PATIENT.Pathologies.length;i+=1) {
                if (i != Integer.parseInt(PATHONUM)) {
                    P[count] = new Pathologie(PATIENT.Pathologies[i]);
                    count += 1;
                }
            }
            // Copies the shortened array back into the patient, then persists and reloads it
            // before leaving.
            PATIENT.Pathologies=new Pathologie[P.length];
            for (int i=0;i<P.length;i+=1)
                PATIENT.Pathologies[i]=new Pathologie(P[i]);
            PATIENT.CreateFile();
            fragmentCommunicator.ReloadPatient();
        }
        // Returns to the list whether or not anything was removed, so deleting an unsaved new
        // entry just discards it.
        fragmentCommunicator.FragAction(R.id.nav_pathologie);
    }
    public void validChange() {
        //Ligne déjà existante?
        if (PATHONUM.equals("-1"))
        {
            // Grows the array by one: copies the existing entries, appends an empty Pathologie,
            // and points PATHONUM at it, e.g. 2 entries give a new entry at index 2.
            Pathologie[]P = new Pathologie[PATIENT.Pathologies.length];
            for (int i=0;i<P.length;i+=1)
                P[i]=new Pathologie(PATIENT.Pathologies[i]);
            PATIENT.Pathologies=new Pathologie[P.length+1];
            for (int i=0;i<P.length;i+=1)
                PATIENT.Pathologies[i]=new Pathologie(P[i]);
            PATIENT.Pathologies[P.length]=new Pathologie();
            PATHONUM=P.length+"";
        }
        // Only ETP_COMMENT is written back; ETP_INTITULE is shown but not editable here.
        PATIENT.Pathologies[Integer.parseInt(PATHONUM)].ETP_COMMENT=editTextETP_COMMENT.getText().toString();
        PATIENT.CreateFile();
        fragmentCommunicator.ReloadPatient();
        fragmentCommunicator.FragAction(R.id.nav_pathologie);

    }
    public void  Affichage()
    {
        if ((mainView!=null)&&(PATIENT!=null)&&(!PATIENT.PATH.equals("-1"))&&(!PATHONUM.equals(""))&&(!NEW)) {
            if (PATHONUM.equals("-1")) {
                NEW=true;
            } else {
                NEW=false;
                // Range check keeps an index from the caller that is past the end of the array, or
                // negative, from filling the views.
                if ((PATIENT.Pathologies.length>Integer.parseInt(PATHONUM))&&(Integer.parseInt(PATHONUM)>=0))
                {
                    int PATHOID=Integer.parseInt(PATHONUM);
                    editTextETP_COMMENT.setText(PATIENT.Pathologies[PATHOID].ETP_COMMENT);
                    textViewETP_INTITULE.setText(PATIENT.Pathologies[PATHOID].ETP_INTITULE);

                }
            }
        }
    }

    public void setPatient(Patient pa) {
        PATIENT=pa;
        if (PATIENT.PATH.equals("-1"))
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        else
            Affichage();
    }
    public void setFragmentData(String[][]data) {
        // Accepts only a single pair {"PATHONUM", value}; any other shape is ignored.
        if  ((data.length==1)&&(data[0].length==2)&&(data[0][0].equals("PATHONUM"))) {
            PATHONUM=data[0][1];
            if (PATHONUM.equals("-1"))
                NEW=true;
            Affichage();
        }

    }
}
