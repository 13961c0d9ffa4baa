/*
 * Robolectric tests cover the doctor and pharmacy lists. Entries are created through their forms,
 * then a fresh activity is started to check that they were saved. Each row's context menu is then
 * used: the tests expect order 0 to edit, 1 to mail, 2 to call, and, for doctors, 3 to show the
 * picture. Outgoing intents are read from the shadow activity, and sent unwraps any chooser.
 * HomeNavigationTest also uses addPharmacy.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MedecinPharmacieTest {
    /**
     * Saves a doctor through the drawer's list and its new form; the activity stays on whatever
     * screen saving leads to.
     */
    static void addDoctor(MainActivity activity, String nom, String mail, String tel) {
        App.drawer(activity, "Mes médecins");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextMED_NOM, nom);
        App.type(activity, R.id.editTextMED_MAIL, mail);
        App.type(activity, R.id.editTextMED_TEL, tel);
        App.click(activity, R.id.buttonValid);
    }

    static void addPharmacy(MainActivity activity, String nom, String mail, String tel, boolean acceptsMail) {
        App.drawer(activity, "Mes pharmacies");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextPHAR_NOM, nom);
        App.type(activity, R.id.editTextPHAR_MAIL, mail);
        App.type(activity, R.id.editTextPHAR_TEL, tel);
        // The radio button chosen here is expected to come back checked when the entry is edited.
        App.click(activity, acceptsMail ? R.id.radioButtonPHAR_OKOui : R.id.radioButtonPHAR_OKNon);
        App.click(activity, R.id.buttonValid);
    }

    /** The intent that leaves the app, unwrapped from its chooser. */
    static Intent sent(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reads the next one.
        // The result is null when nothing was started, and is the wrapped EXTRA_INTENT when the
        // intent is a chooser.
        return intent == null || !Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent : intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String list(MainActivity activity) {
        // Gives one line per non-empty visible text in the list, for example "Docteur
        // Durand\nDocteur Petit\n".
        return App.texts(activity.findViewById(R.id.listView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doctorsAreAddedEditedDeletedMailedCalledAndPictured() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        addDoctor(activity, "Durand", "durand@cabinet.fr", "0102030405");
        App.drawer(activity, "Mes médecins");
        App.click(activity, R.id.buttonNew);
        AutoCompleteTextView spe = activity.findViewById(R.id.editTextMED_SPE);
        // The specialty field's suggestions are expected to hold "Cardiologie" at index 1.
        assertEquals("Cardiologie", spe.getAdapter().getItem(1));
        App.type(activity, R.id.editTextMED_NOM, "Petit");
        spe.setText("Cardiologie");
        ShadowActivity shadow = shadowOf(activity);
        App.click(activity, R.id.buttonTakePicture);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The test itself writes a picture to the file named in the camera intent's EXTRA_OUTPUT.
        // It then reports RESULT_OK with no data, as a camera does.
        ProfileTest.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff0000ff);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        App.idle();
        App.click(activity, R.id.buttonValid);

        // A new activity reads the profile again, so the checks that follow test what was saved,
        // not what was held in memory.
        activity = App.start();
        shadow = shadowOf(activity);
        App.drawer(activity, "Mes médecins");
        assertEquals("Docteur Durand\nDocteur Petit\n", list(activity));
        // Row 1, Petit, context-menu order 3: the picture view must have a drawable.
        App.menu(activity, R.id.listView, 1, 3);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewMED_IMG)).getDrawable());
        App.drawer(activity, "Mes médecins");
        App.menu(activity, R.id.listView, 0, 1);
        Intent mail = sent(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"durand@cabinet.fr"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject takes the profile's family name, then its first name.
        assertEquals("Message de Martin Marie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With CALL_PHONE granted, the call is expected to go straight out as ACTION_CALL.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        App.menu(activity, R.id.listView, 0, 2);
        Intent call = sent(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0102030405"), call.getData());
        // The doctor with no address or number sends nothing.
        shadow.clearNextStartedActivities();
        App.menu(activity, R.id.listView, 1, 1);
        App.menu(activity, R.id.listView, 1, 2);
        assertNull(sent(activity));

        // Editing Petit must bring back the specialty that was saved.
        App.menu(activity, R.id.listView, 1, 0);
        assertEquals("Cardiologie", ((EditText) activity.findViewById(R.id.editTextMED_SPE)).getText().toString());
        App.type(activity, R.id.editTextMED_NOM, "Petit-Leroy");
        App.click(activity, R.id.buttonValid);
        // Row 0 is Durand, opened for editing and deleted from that form, which leaves only the
        // renamed doctor.
        App.menu(activity, R.id.listView, 0, 0);
        App.click(activity, R.id.buttonDel);
        activity = App.start();
        App.drawer(activity, "Mes médecins");
        assertEquals("Docteur Petit-Leroy\n", list(activity));
    }

    @Test
    public void pharmaciesAreAddedEditedDeletedMailedAndCalled() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        addPharmacy(activity, "Pharmacie du Port", "port@pharma.fr", "0299887766", true);
        // The second pharmacy has no address and does not accept mail.
        addPharmacy(activity, "Pharmacie Centrale", "", "0411223344", false);

        activity = App.start();
        App.drawer(activity, "Mes pharmacies");
        assertEquals("Pharmacie du Port\nPharmacie Centrale\n", list(activity));
        App.menu(activity, R.id.listView, 0, 1);
        assertArrayEquals(new String[] {"port@pharma.fr"}, sent(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Without the call permission, the call asks for it and dials nothing.
        App.menu(activity, R.id.listView, 1, 2);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sent(activity).getAction());
        // Clears the permission request so that the next read gets the call made after the grant.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        App.menu(activity, R.id.listView, 1, 2);
        assertEquals(Uri.parse("tel:0411223344"), sent(activity).getData());
        shadowOf(activity).clearNextStartedActivities();
        // Mailing a pharmacy with no address is expected to start nothing.
        App.menu(activity, R.id.listView, 1, 1);
        assertNull(sent(activity));

        App.menu(activity, R.id.listView, 1, 0);
        assertEquals(true, ((android.widget.RadioButton) activity.findViewById(R.id.radioButtonPHAR_OKNon)).isChecked());
        App.type(activity, R.id.editTextPHAR_NOM, "Pharmacie de la Gare");
        App.click(activity, R.id.buttonValid);
        // Row 0 is "Pharmacie du Port", so deleting it leaves only the renamed pharmacy.
        App.menu(activity, R.id.listView, 0, 0);
        App.click(activity, R.id.buttonDel);
        activity = App.start();
        App.drawer(activity, "Mes pharmacies");
        assertEquals("Pharmacie de la Gare\n", list(activity));
    }
}
