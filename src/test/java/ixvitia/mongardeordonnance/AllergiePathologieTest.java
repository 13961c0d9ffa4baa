package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllergiePathologieTest {
    @Test
    public void allergyIsSearchedAddedCommentedAndDeleted() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Mes allergies");
        App.click(activity, R.id.buttonNew);

        App.type(activity, R.id.editTextSearch, "zzz");
        App.click(activity, R.id.buttonSearch);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewResuultHypersDB)).getAdapter().getCount());

        App.type(activity, R.id.editTextSearch, "pé*lines");
        App.click(activity, R.id.buttonSearch);
        App.menu(activity, R.id.listViewResuultHypersDB, 0, 0);
        assertEquals("Pénicillines", ((TextView) activity.findViewById(R.id.textViewCAL_LIBELLE)).getText().toString());
        App.type(activity, R.id.editTextCAL_COMMENT, "urticaire");
        App.click(activity, R.id.buttonValid);
        assertTrue(App.profileFile("Marie").contains("<CAL_LIBELLE>Pénicillines</CAL_LIBELLE>"));
        assertTrue(App.profileFile("Marie").contains("<CAL_COMMENT>urticaire</CAL_COMMENT>"));

        App.row(activity.findViewById(R.id.listView), 0).performClick();
        App.idle();
        App.click(activity, R.id.buttonDel);
        assertFalse(App.profileFile("Marie").contains("Pénicillines"));
    }

    @Test
    public void pathologyIsSearchedAddedCommentedAndDeleted() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Mes pathologies");
        App.click(activity, R.id.buttonNew);

        App.type(activity, R.id.editTextSearch, "zzz");
        App.click(activity, R.id.buttonSearch);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewResuultPathologieDB)).getAdapter().getCount());

        App.type(activity, R.id.editTextSearch, "insuff ré");
        App.click(activity, R.id.buttonSearch);
        App.menu(activity, R.id.listViewResuultPathologieDB, 0, 0);
        assertEquals("Insuffisance rénale", ((TextView) activity.findViewById(R.id.textViewETP_INTITULE)).getText().toString());
        App.type(activity, R.id.editTextETP_COMMENT, "stade 2");
        App.click(activity, R.id.buttonValid);
        assertTrue(App.profileFile("Marie").contains("<ETP_INTITULE>Insuffisance rénale</ETP_INTITULE>"));
        assertTrue(App.profileFile("Marie").contains("<ETP_COMMENT>stade 2</ETP_COMMENT>"));

        App.row(activity.findViewById(R.id.listView), 0).performClick();
        App.idle();
        App.click(activity, R.id.buttonDel);
        assertFalse(App.profileFile("Marie").contains("Insuffisance"));
    }
}
