/*
 * Shows the image of one medicine from the current patient's Medicaments array. The array position
 * is kept as a string in MEDOCNUM. It comes either straight from a one-row message or from a
 * lookup by type and number in a two-row message. AffichageImg runs after inflation, after
 * setPatient and after each message. It draws only when the view, a patient whose PATH is not "-1"
 * and a position are all present.
 */
package ixvitia.mongardeordonnance;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentViewMedicament extends LAFragment {
    final String TAG = "FragmentViewMedicament";

    View mainView;
    LAImageView imageViewPRD_IMG;

    String MEDOCNUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(ixvitia.mongardeordonnance.R.layout.fragment_view_medicament, container, false);

        imageViewPRD_IMG = mainView.findViewById(R.id.imageViewPRD_IMG);

        AffichageImg();

        return mainView;
    }
    public void AffichageImg() {
        if (mainView!=null && PATIENT != null && !PATIENT.PATH.equals("-1") && !MEDOCNUM.equals("")) {
            if (!PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG.equals("")) {
                imageViewPRD_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.Medicaments[Integer.parseInt(MEDOCNUM)].PRD_IMG);
            }
        }
    }

    @Override
    public void setPatient(Patient pa) {
        PATIENT = pa;
        if (PATIENT.PATH.equals("-1")) {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }
        else {
            AffichageImg();
        }
    }

    /**
     * Two-row form: row 0 is {"MEDOCNUM", number} and DATA[1][1] is the type, so number "4" with
     * type "C" selects the first medicine whose PRD_TYPE is "C" and PRD_NUM is 4.
     */
    @Override
    public void setFragmentData(String[][] data) {
        DATA = data;
        if (DATA.length == 2 && PATIENT != null && !PATIENT.PATH.equals("-1") && !DATA[0][1].equals("-1")) {
            if (DATA[0].length == 2 && DATA[0][0].equals("MEDOCNUM"))  {
                // Cleared first, so when no medicine matches AffichageImg draws nothing; the loop
                // stops at the first match.
                MEDOCNUM = "";
                for (int i = 0; i < PATIENT.Medicaments.length && MEDOCNUM.equals(""); i++) {
                    if (PATIENT.Medicaments[i].PRD_TYPE.equals(DATA[1][1]) && (DATA[0][1].equals(PATIENT.Medicaments[i].PRD_NUM + ""))) {
                        MEDOCNUM = i + "";
                    }
                }
                AffichageImg();
            }
        }
        // Only the one-row form carries the array position itself.
        else if (data.length == 1 && data[0].length == 2 && data[0][0].equals("MEDOCNUM"))  {
            MEDOCNUM = data[0][1];
            AffichageImg();
        }
    }
}
