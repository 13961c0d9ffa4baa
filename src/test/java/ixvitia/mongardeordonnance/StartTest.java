/*
 * Checks a first start: the medicine database "ansm" is installed in the app's database folder,
 * and with no profile yet the home block shows the prompt and the new-user part while the
 * treatment part stays hidden.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInstallsTheDatabaseAndShowsTheHomeScreen() {
        MainActivity activity = App.start();

        assertTrue(activity.getDatabasePath("ansm").exists());
        View home = activity.findViewById(R.id.acc_main);
        assertTrue(App.texts(home).contains("Veuillez choisir\nou créer un profile"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.acc_newu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.acc_ttt).getVisibility());
    }
}
