/*
 * Robolectric tests cover medicine search, the three treatment lists and the interaction check,
 * judged by the text shown on screen. search types a query and collects the text of every result
 * row. add files the first result into the treatment under a chosen type. interactions opens the
 * interaction screen for a searched medicine and returns all the text in the fragment area. Tests
 * that check saved data start a fresh activity before reading the lists back.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MedicamentTest {
    static String search(MainActivity activity, String text) {
        App.type(activity, R.id.editTextSearch, text);
        App.click(activity, R.id.buttonSearch);
        // The result list is read only after the search click has been idled, so the adapter
        // already holds the results.
        ListView list = activity.findViewById(R.id.listViewResuultProduitDB);
        StringBuilder found = new StringBuilder();
        // Each row gives its name line, then its pack line, for example "DOLIPRANE 500MG
        // CPR\nPLQ/16\n".
        for (int i = 0; i < list.getAdapter().getCount(); i++) found.append(App.texts(App.row(list, i)));
        return found.toString();
    }

    /** Searches text and adds the first result as a medicine of that type. */
    static void add(MainActivity activity, String text, int type) {
        App.drawer(activity, "Chercher un médicament");
        search(activity, text);
        // Order 0 of a result's menu is expected to open the add form; the type radio button is
        // tapped before saving.
        App.menu(activity, R.id.listViewResuultProduitDB, 0, 0);
        App.click(activity, type);
        App.click(activity, R.id.buttonValid);
    }

    static int count(MainActivity activity, int list) {
        // Counts adapter items, not laid-out rows, so rows off screen count too.
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void medicinesAreFoundByNameWildcardsAndCodes() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Chercher un médicament");

        assertEquals("DOLIPRANE 500MG CPR\nPLQ/16\nDOLIPRANE 1000MG CPR\nPLQ/8\n", search(activity, "doli"));
        // A space and a plus between words are both expected to require every word.
        assertEquals("DOLIPRANE 1000MG CPR\nPLQ/8\n", search(activity, "doli 1000"));
        assertEquals("DOLIPRANE 1000MG CPR\nPLQ/8\n", search(activity, "doli+1000"));
        // A leading star is expected to match text inside the product's description.
        assertEquals("PREVISCAN 20MG CPR\nPLQ/30\n", search(activity, "*sécable"));
        // Codes of 7, 13 and 17 digits are expected to find the same product, and one of 14 digits
        // finds another. The 7-digit code with its last digit changed finds nothing.
        assertEquals("KARDEGIC 75MG PDR\nSACHET/30\n", search(activity, "3170712"));
        assertEquals("KARDEGIC 75MG PDR\nSACHET/30\n", search(activity, "3400931707127"));
        assertEquals("KARDEGIC 75MG PDR\nSACHET/30\n", search(activity, "01034009317071271"));
        assertEquals("ADVIL 200MG CPR\nPLQ/20\n", search(activity, "12334972214567"));
        assertEquals("", search(activity, "3170713"));
    }

    @Test
    public void foundMedicinesAreAddedToTheTreatmentByType() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        add(activity, "kardegic", R.id.radioButtonPRD_TYPEC);
        // Each radio button files into its own list: C into listViewC and A into listViewA, which
        // leaves listViewP empty.
        add(activity, "advil", R.id.radioButtonPRD_TYPEA);

        activity = App.start();
        App.drawer(activity, "Mon traitement");
        assertEquals("KARDEGIC 75MG PDR\n", App.texts(App.row(activity.findViewById(R.id.listViewC), 0)));
        assertEquals("ADVIL 200MG CPR\n", App.texts(App.row(activity.findViewById(R.id.listViewA), 0)));
        assertEquals(0, count(activity, R.id.listViewP));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void medicineIsEditedPhotographedViewedAndDeleted() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        add(activity, "kardegic", R.id.radioButtonPRD_TYPEC);
        // Both go into C, so Advil is row 1 there.
        add(activity, "advil", R.id.radioButtonPRD_TYPEC);

        App.menu(activity, R.id.listViewC, 1, 0);
        // The edit form shows the full label, not the short name from the list.
        assertEquals("ADVIL 200 MG, COMPRIMÉ ENROBÉ", ((TextView) activity.findViewById(R.id.editTextPRD_LIBELLE)).getText().toString());
        App.type(activity, R.id.editTextPRD_COMMENT, "si douleur");
        // Switching to type P moves this medicine out of listViewC.
        App.click(activity, R.id.radioButtonPRD_TYPEP);
        ShadowActivity shadow = shadowOf(activity);
        App.click(activity, R.id.buttonTakePicture);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ProfileTest.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff00ff00);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        App.idle();
        App.click(activity, R.id.buttonValid);

        activity = App.start();
        App.drawer(activity, "Mon traitement");
        // Only Kardegic is left in C once Advil has moved to P.
        assertEquals(1, count(activity, R.id.listViewC));
        // Order 1 of a treatment row's menu is expected to open the picture view.
        App.menu(activity, R.id.listViewP, 0, 1);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewPRD_IMG)).getDrawable());
        App.drawer(activity, "Mon traitement");
        App.menu(activity, R.id.listViewP, 0, 0);
        assertEquals("si douleur", ((EditText) activity.findViewById(R.id.editTextPRD_COMMENT)).getText().toString());
        // Deleting from the edit form must remove the medicine from P and leave C unchanged.
        App.click(activity, R.id.buttonDel);

        activity = App.start();
        App.drawer(activity, "Mon traitement");
        assertEquals(0, count(activity, R.id.listViewP));
        assertEquals("KARDEGIC 75MG PDR\n", App.texts(App.row(activity.findViewById(R.id.listViewC), 0)));
    }

    static String interactions(MainActivity activity, String medicine) {
        App.drawer(activity, "Chercher un médicament");
        search(activity, medicine);
        // Order 1 of a search result's menu is expected to open the interaction screen for that
        // medicine against the current treatment.
        App.menu(activity, R.id.listViewResuultProduitDB, 0, 1);
        return App.texts(activity.findViewById(R.id.FragmentPlace));
    }

    @Test
    public void interactionsOfAMedicineWithTheCurrentTreatment() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        // With an empty treatment, only the no-interaction message is shown.
        assertEquals(activity.getString(R.string.interac_nointerac) + "\n", interactions(activity, "kardegic"));

        add(activity, "methotrexate", R.id.radioButtonPRD_TYPEC);
        add(activity, "previscan", R.id.radioButtonPRD_TYPEC);
        add(activity, "advil", R.id.radioButtonPRD_TYPEA);
        String shown = interactions(activity, "kardegic");
        // The highest level's message comes first, followed by a list of two rows, one for each
        // interaction found.
        assertTrue(shown.startsWith(activity.getString(R.string.interac_niv4) + "\n"));
        assertEquals(2, count(activity, R.id.listView));
        assertTrue(shown.contains("Niveau 4\nACIDE ACÉTYLSALICYLIQUE\nMÉTHOTREXATE\n"));
        assertTrue(shown.contains("Niveau 3\nACIDE ACÉTYLSALICYLIQUE\nANTIVITAMINES K\n"));

        assertTrue(interactions(activity, "augmentin").startsWith(activity.getString(R.string.interac_niv21) + "\n"));
        // Arnica is expected to show the not-a-medicine message, followed by the no-interaction
        // one.
        assertEquals(activity.getString(R.string.interac_nonmed) + "\n" + activity.getString(R.string.interac_nointerac) + "\n", interactions(activity, "arnica"));
    }
}
