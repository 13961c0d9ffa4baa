/*
 * Shows the image of one prescription from the current patient's Ordonnances array, chosen by the
 * position received as ORDONUM. AffichageImg is retried after inflation, after setPatient and
 * after each message. It draws only when the view exists, the patient's PATH is not "-1" and
 * ORDONUM is set. A "-1" path or position sends FragAction to the prescription list instead of
 * showing anything.
 */
package ixvitia.mongardeordonnance;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentViewOrdonnance extends LAFragment {
    final String TAG = "FragmentViewOrdonnance";

    View mainView;
    LAImageView imageViewORDO_IMG;

    String ORDONUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(ixvitia.mongardeordonnance.R.layout.fragment_view_ordonnance, container, false);

        imageViewORDO_IMG = mainView.findViewById(R.id.imageViewORDO_IMG);

        AffichageImg();

        return mainView;
    }
    public void AffichageImg() {
        if (mainView!=null && PATIENT != null && !PATIENT.PATH.equals("-1")  && !ORDONUM.equals("")) {
            if (!PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG.equals("")) {
                imageViewORDO_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG);
            }
        }
    }

    @Override
    public void setPatient(Patient pa) {
        PATIENT = pa;
        if (PATIENT.PATH.equals("-1")) {
            fragmentCommunicator.FragAction(R.id.nav_ordo);
        }
        else {
            AffichageImg();
        }
    }

    @Override
    public void setFragmentData(String[][] data) {
        // Only a single {"ORDONUM", position} row is accepted; any other message is ignored and
        // the current position is kept.
        if (data.length == 1 && data[0].length == 2 && data[0][0].equals("ORDONUM"))  {
            ORDONUM = data[0][1];

            if (ORDONUM.equals("-1")) {
                ORDONUM = "";
                fragmentCommunicator.FragAction(R.id.nav_ordo);
            }
            else {
                AffichageImg();
            }
        }
    }
}
