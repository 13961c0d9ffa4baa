/*
 * Checks profiles through MainActivity's screens: creating one stores an XML file under
 * MonGardeOrdonnance/Profiles on external storage and makes it current, the drawer list switches
 * profiles, and the edit form changes or deletes the current one. Pictures from the camera or the
 * gallery pass through a crop step before being shown round. Most checks read the drawer header's
 * texts and repeat them on a fresh App.start() to prove what was saved. write and assertRound are
 * also used by the prescription and note tests.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static String header(MainActivity activity) {
        return App.texts(activity.findViewById(R.id.dra_top_main));
    }

    static File profile(String prenom) {
        return new File(Environment.getExternalStorageDirectory(), "MonGardeOrdonnance/Profiles/" + prenom + ".xml");
    }

    @Test
    public void createdProfileBecomesCurrentAndSurvivesARestart() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");

        assertTrue(profile("Marie").exists());
        // The header reads surname and first name, then age, height and weight with their units;
        // the home block shows the same two lines.
        assertEquals("Martin Marie\n42 ans, 170 cm, 65 kg\n", header(activity));
        assertEquals("Martin Marie\n42 ans, 170 cm, 65 kg\n", App.texts(activity.findViewById(R.id.acc_main)));
        // A fresh activity shows the same header, so the current profile is reloaded from storage.
        assertEquals("Martin Marie\n42 ans, 170 cm, 65 kg\n", header(App.start()));
    }

    @Test
    public void profilesAreListedAndSwitched() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.newProfile(activity, "Paul");
        assertTrue(header(activity).startsWith("Martin Paul"));

        App.drawer(activity, "Changer de profil");
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The row is found by its text; the switch takes effect once the looper is idled.
        App.row(list, "Marie").performClick();
        App.idle();
        assertTrue(header(activity).startsWith("Martin Marie"));
        assertTrue(header(App.start()).startsWith("Martin Marie"));

        // A second Marie gets a file of her own.
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Changer de profil");
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void currentProfileIsEditedAndDeleted() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Modifier le profil");
        // The form opens filled with the current profile, including the age typed at creation.
        assertEquals("42", ((EditText) activity.findViewById(R.id.editTextAge)).getText().toString());
        App.type(activity, R.id.editTextPrenom, "Maria");
        App.type(activity, R.id.editTextAge, "43");
        App.click(activity, R.id.buttonValid);
        assertEquals("Martin Maria\n43 ans, 170 cm, 65 kg\n", header(App.start()));

        App.drawer(activity, "Modifier le profil");
        App.click(activity, R.id.buttonDel);
        // Deleting the current profile removes the file checked here under the first name it was
        // created with.
        assertFalse(profile("Marie").exists());
        // With no current profile the header falls back to the prompt to choose or create one, and
        // the screen shown is the profile list, now empty.
        assertEquals("Veuillez choisir\nou créer un profile\n", header(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

        // Delete on the form of a profile never saved removes nothing and lands on the list.
        App.newProfile(activity, "Paul");
        App.drawer(activity, "Nouveau profil");
        App.click(activity, R.id.buttonDel);
        assertTrue(profile("Paul").exists());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsTakenOrImportedCroppedAndShownRound() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Modifier le profil");
        ShadowActivity shadow = shadowOf(activity);

        // The camera is asked to write to the Uri in EXTRA_OUTPUT; the test writes a red 300 by
        // 200 JPEG there before answering.
        App.click(activity, R.id.buttonTakePict);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(photo.getPath()), Color.RED);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        App.idle();
        // After the photo the app starts a crop on the same Uri, and that answer has no data
        // either, so the app reads the picture back from that file.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        App.idle();
        // The written picture is 300 by 200, yet assertRound finds a square bitmap, so the app
        // makes the image square itself before rounding it.
        assertRound(((ImageView) activity.findViewById(R.id.imageViewPROF_IMG)), Color.RED);
        App.click(activity, R.id.buttonValid);
        assertRound(((ImageView) activity.findViewById(R.id.acc_main).findViewById(R.id.img_main)), Color.RED);
        assertRound(((ImageView) activity.findViewById(R.id.dra_top_main).findViewById(R.id.img_main)), Color.RED);

        App.drawer(activity, "Modifier le profil");
        App.click(activity, R.id.buttonPickPict);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The pick button wraps an ACTION_GET_CONTENT intent in a chooser, so the real request
        // sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File gallery = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
        write(gallery, Color.BLUE);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        App.idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        App.idle();
        App.click(activity, R.id.buttonValid);
        App.drawer(activity, "Changer de profil");
        assertRound((ImageView) App.row(activity.findViewById(R.id.listView), 0).findViewById(R.id.imageView), Color.BLUE);

        // A profile with no picture shows none in the header.
        App.newProfile(activity, "Paul");
        assertNull(((ImageView) activity.findViewById(R.id.dra_top_main).findViewById(R.id.img_main)).getDrawable());
    }

    static void write(File file, int color) throws Exception {
        // One colour in a 300 by 200 ARGB_8888 bitmap; the non-square shape lets assertRound catch
        // a missing square crop.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100 is still lossy, which is why assertRound compares colours with a
            // margin.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static void assertRound(ImageView view, int color) {
        assertNotNull(view.getDrawable());
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // A fully transparent top-left pixel shows the corners were cut away by the round mask.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Red and blue must each be within 9 of the expected colour; green is not compared, so for
        // Color.RED a centre of (250, 3, 4) passes.
        assertTrue(Math.abs(Color.red(centre) - Color.red(color)) < 10 && Math.abs(Color.blue(centre) - Color.blue(color)) < 10);
    }
}
