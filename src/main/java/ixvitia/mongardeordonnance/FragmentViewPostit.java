/*
 * Shows the image of one note from the current patient's PostIts array, chosen by the position
 * received as PITNUM. AffichageImg draws it once the view, a patient whose PATH is not "-1" and a
 * non-empty PITNUM are all present, and it is retried after inflation, after setPatient and after
 * each message. A patient with PATH "-1" triggers FragAction(nav_ordo); a position of "-1" clears
 * PITNUM and triggers FragAction(nav_note).
 */
package ixvitia.mongardeordonnance;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentViewPostit extends LAFragment {
    final String TAG = "FragmentViewPostit";

    View mainView;
    LAImageView imageViewPIT_IMG;

    String PITNUM = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(ixvitia.mongardeordonnance.R.layout.fragment_view_postit, container, false);

        imageViewPIT_IMG = mainView.findViewById(R.id.imageViewPIT_IMG);

        AffichageImg();

        return mainView;
    }
    public void AffichageImg() {
        if (mainView!=null && PATIENT != null && !PATIENT.PATH.equals("-1") && !PITNUM.equals("")) {
            if (!PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG.equals("")) {
                imageViewPIT_IMG.setImageFile(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG);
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
        if (data.length == 1 && data[0].length == 2 && data[0][0].equals("PITNUM"))  {
            PITNUM = data[0][1];

            // Cleared so that AffichageImg never parses "-1" as an index.
            if (PITNUM.equals("-1")) {
                PITNUM = "";
                fragmentCommunicator.FragAction(R.id.nav_note);
            }
            else {
                AffichageImg();
            }
        }
    }
}
