/*
 * Shows the image of one doctor from the current patient's Medecins array, picked by the position
 * received in MEDNUM. The image is drawn only once three things are present: the inflated view, a
 * patient whose PATH is not "-1", and a non-empty MEDNUM. onCreateView, setPatient and
 * setFragmentData each retry AffichageImg, so the order in which they arrive does not matter. A
 * "-1" path or position sends FragAction back to the doctor list instead.
 */
package ixvitia.mongardeordonnance;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentViewMedecin extends LAFragment {
    final String TAG = "FragmentViewMedecin";

    View mainView;
    LAImageView imageViewMED_IMG;

    String MEDNUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(ixvitia.mongardeordonnance.R.layout.fragment_view_medecin, container, false);

        imageViewMED_IMG = mainView.findViewById(R.id.imageViewMED_IMG);

        AffichageImg();

        return mainView;
    }
    /**
     * Parses MEDNUM as an array index, so it must be a valid position in PATIENT.Medecins; an
     * empty MED_IMG leaves the view as it was.
     */
    public void AffichageImg() {
        if (mainView!=null && PATIENT != null && !PATIENT.PATH.equals("-1") && !MEDNUM.equals("")) {
            if (!PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG.equals("")) {
                imageViewMED_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.Medecins[Integer.parseInt(MEDNUM)].MED_IMG);
            }
        }
    }

    @Override
    public void setPatient(Patient pa) {
        PATIENT = pa;
        if (PATIENT.PATH.equals("-1")) {
            fragmentCommunicator.FragAction(R.id.nav_medecin);
        }
        else {
            AffichageImg();
        }
    }

    @Override
    public void setFragmentData(String[][] data) {
        if (data.length == 1 && data[0].length == 2 && data[0][0].equals("MEDNUM"))  {
            MEDNUM = data[0][1];
            // "-1" is the value for no doctor selected; it is not kept, so AffichageImg never
            // parses it.
            if (MEDNUM.equals("-1")) {
                MEDNUM = "";
                fragmentCommunicator.FragAction(R.id.nav_medecin);
            }
            else {
                AffichageImg();
            }
        }
    }
}
