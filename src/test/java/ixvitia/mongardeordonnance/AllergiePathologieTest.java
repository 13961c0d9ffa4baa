/*
 * Robolectric tests drive the allergy and pathology screens as a user would, through the App
 * helpers, and check both what the result list shows and what is written to the saved profile XML.
 * Both tests share one routine that takes the drawer title, the result list, the label view, the
 * comment field and the two XML tag names as parameters. The two flows therefore differ only in
 * their data. Each run starts from a fresh activity with a new profile, so the file that is read
 * back is always that profile's own.
 */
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
    /**
     * From the drawer's list: a search that finds nothing, then one that finds the entry, added
     * through the result's menu, commented, saved, then deleted from the list.
     */
    static void searchAddCommentDelete(String item, int results, String search, int label, String found,
                                       int comment, String labelTag, String commentTag) throws Exception {
        // The profile is created first so that the entry has somewhere to be saved; later reads go
        // to Marie.xml under the profiles folder.
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, item);
        App.click(activity, R.id.buttonNew);

        // A term that matches nothing must leave the result adapter empty before the real search
        // runs.
        App.type(activity, R.id.editTextSearch, "zzz");
        App.click(activity, R.id.buttonSearch);
        assertEquals(0, ((ListView) activity.findViewById(results)).getAdapter().getCount());

        App.type(activity, R.id.editTextSearch, search);
        App.click(activity, R.id.buttonSearch);
        // Taps the first result, then the first item of its context menu; the test expects this to
        // open the form that shows the found label.
        App.menu(activity, results, 0, 0);
        assertEquals(found, ((TextView) activity.findViewById(label)).getText().toString());
        App.type(activity, comment, "depuis 2020");
        App.click(activity, R.id.buttonValid);
        // Checks the exact element, for example <CAL_LIBELLE>Pénicillines</CAL_LIBELLE>, not just
        // the text somewhere in the file.
        assertTrue(App.profileFile("Marie").contains("<" + labelTag + ">" + found + "</" + labelTag + ">"));
        assertTrue(App.profileFile("Marie").contains("<" + commentTag + ">depuis 2020</" + commentTag + ">"));

        // Row 0 of the profile's own list is the entry just saved; idle lets the tap's posted work
        // run before the delete button is pressed.
        App.row(activity.findViewById(R.id.listView), 0).performClick();
        App.idle();
        App.click(activity, R.id.buttonDel);
        // After deletion the label must not appear anywhere in the file, tags included.
        assertFalse(App.profileFile("Marie").contains(found));
    }

    @Test
    public void allergyIsSearchedAddedCommentedAndDeleted() throws Exception {
        // The pattern holds a star between "pé" and "lines", and the test expects it to find
        // "Pénicillines".
        searchAddCommentDelete("Mes allergies", R.id.listViewResuultHypersDB, "pé*lines", R.id.textViewCAL_LIBELLE,
                "Pénicillines", R.id.editTextCAL_COMMENT, "CAL_LIBELLE", "CAL_COMMENT");
    }

    @Test
    public void pathologyIsSearchedAddedCommentedAndDeleted() throws Exception {
        // Two partial words, "insuff" and "ré", are expected to find "Insuffisance rénale"
        // together.
        searchAddCommentDelete("Mes pathologies", R.id.listViewResuultPathologieDB, "insuff ré", R.id.textViewETP_INTITULE,
                "Insuffisance rénale", R.id.editTextETP_COMMENT, "ETP_INTITULE", "ETP_COMMENT");
    }
}
