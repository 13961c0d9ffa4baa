/*
 * Drives MainActivity under Robolectric through the prescription and note screens. Each test fills
 * a form, attaches a picture and saves, then takes a fresh activity from App.start() to prove the
 * entry was stored, before editing, viewing and deleting it or mailing it to pharmacies. pickDate
 * and takePicture play the part of a user tapping the calendar and of the camera app, and text
 * reads a field back. Row menus are driven by index: item 0 opens the edit form, 1 the picture
 * view and 2 the pharmacy list, as the assertions after each call show.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics give bitmaps real pixels, so the JPEG written for each picture can be decoded
 * and shown by the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdonnancePostitTest {
    /** Taps the date field, then a day of the calendar that it shows. */
    static void pickDate(MainActivity activity, int field, int layout, int calendar, int year, int month, int day) throws Exception {
        // Focusing the date field is what makes the app show the calendar layout, which the next
        // line checks.
        activity.findViewById(field).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(layout).getVisibility());
        CalendarView view = activity.findViewById(calendar);
        // The app's OnDateChangeListener is held by CalendarView's private delegate, not by the
        // view, so it is reached by reflection and called as a tap on a day would call it.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object calendarDelegate = delegate.get(view);
        // The field is searched up the delegate's class chain because it may be declared on a
        // superclass; the first field of listener type is used.
        for (Class<?> type = calendarDelegate.getClass(); type != null; type = type.getSuperclass()) {
            for (Field listener : type.getDeclaredFields()) {
                if (listener.getType() == CalendarView.OnDateChangeListener.class) {
                    listener.setAccessible(true);
                    ((CalendarView.OnDateChangeListener) listener.get(calendarDelegate)).onSelectedDayChange(view, year, month, day);
                    return;
                }
            }
        }
    }

    /** The camera app writes the picture where the app asked, and answers OK. */
    static void takePicture(MainActivity activity, int button) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        App.click(activity, button);
        // The click makes the app start the camera for a result; the shadow records that intent
        // instead of launching anything.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the file behind EXTRA_OUTPUT, a 300 by 200 JPEG of one colour,
        // and the result is sent with no data intent, because the app reads the photo from that
        // path.
        ProfileTest.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xffff8800);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // Runs the tasks the result handler posted, so the picture is loaded before the caller
        // goes on.
        App.idle();
    }

    static String text(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void prescriptionIsAddedEditedViewedAndDeleted() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        MedecinPharmacieTest.addDoctor(activity, "Durand", "", "");
        App.drawer(activity, "Mes ordonnances");
        App.click(activity, R.id.buttonNew);
        AutoCompleteTextView doctor = activity.findViewById(R.id.editTextORDO_MEDECIN);
        // Saved doctors are suggested with a "Docteur " prefix before the name given to addDoctor.
        assertEquals("Docteur Durand", doctor.getAdapter().getItem(0));
        doctor.setText("Docteur Durand");
        pickDate(activity, R.id.editTextORDO_DATE, R.id.calendarViewORDO_DATE_LAYOUT, R.id.calendarViewORDO_DATE, 2026, 11, 3);
        assertEquals("3/12/2026", text(activity, R.id.editTextORDO_DATE));
        App.type(activity, R.id.editTextORDO_DUREE, "30");
        App.type(activity, R.id.editTextORDO_DELIV, "3");
        takePicture(activity, R.id.buttonTakePicture);
        App.click(activity, R.id.buttonValid);

        activity = App.start();
        App.drawer(activity, "Mes ordonnances");
        // Each row shows the date, then the doctor, one line each.
        assertEquals("3/12/2026\nDocteur Durand\n", App.texts(activity.findViewById(R.id.listView)));
        App.menu(activity, R.id.listView, 0, 0);
        assertEquals("30", text(activity, R.id.editTextORDO_DUREE));
        // Changing 30 to 90 lets the reload below prove the edit was saved, not only shown.
        App.type(activity, R.id.editTextORDO_DUREE, "90");
        App.click(activity, R.id.buttonValid);
        App.menu(activity, R.id.listView, 0, 1);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewORDO_IMG)).getDrawable());

        activity = App.start();
        App.drawer(activity, "Mes ordonnances");
        App.menu(activity, R.id.listView, 0, 0);
        assertEquals("90", text(activity, R.id.editTextORDO_DUREE));
        // Deleting from the edit form removes the entry, so the list of a fresh activity is empty.
        App.click(activity, R.id.buttonDel);
        activity = App.start();
        App.drawer(activity, "Mes ordonnances");
        assertEquals("", App.texts(activity.findViewById(R.id.listView)));
    }

    @Test
    public void noteIsAddedEditedViewedAndDeleted() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        App.drawer(activity, "Mes notes");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextPIT_NOM, "Prise de sang");
        // Month 0 is January, shown as 1 in the field.
        pickDate(activity, R.id.editTextPIT_DATE, R.id.calendarViewPIT_DATE_LAYOUT, R.id.calendarViewPIT_DATE, 2027, 0, 15);
        App.type(activity, R.id.editTextPIT_TEXT, "à jeun");
        ShadowActivity shadow = shadowOf(activity);
        App.click(activity, R.id.buttonPickPict);
        // The picture button starts a chooser for a result; the test answers it with a Uri to a
        // file it wrote itself.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        File gallery = new File(Environment.getExternalStorageDirectory(), "analyse.jpg");
        ProfileTest.write(gallery, 0xff00ff00);
        // Unlike the camera, the gallery answer carries the picture's Uri in the data intent,
        // which the app must read.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        App.idle();
        App.click(activity, R.id.buttonValid);

        activity = App.start();
        App.drawer(activity, "Mes notes");
        assertEquals(1, ((android.widget.ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        App.menu(activity, R.id.listView, 0, 0);
        assertEquals("15/1/2027", text(activity, R.id.editTextPIT_DATE));
        App.type(activity, R.id.editTextPIT_TEXT, "à jeun, 8h");
        App.click(activity, R.id.buttonValid);
        App.menu(activity, R.id.listView, 0, 1);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewPIT_IMG)).getDrawable());

        activity = App.start();
        App.drawer(activity, "Mes notes");
        App.menu(activity, R.id.listView, 0, 0);
        assertEquals("à jeun, 8h", text(activity, R.id.editTextPIT_TEXT));
        App.click(activity, R.id.buttonDel);
        activity = App.start();
        App.drawer(activity, "Mes notes");
        assertEquals(0, ((android.widget.ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void prescriptionAndNoteAreSentToThePharmaciesThatAcceptMail() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        // Only the first pharmacy may be offered: the second has its last flag off, and the third
        // has it on but holds "sans adresse" where the address goes.
        MedecinPharmacieTest.addPharmacy(activity, "Pharmacie du Port", "port@pharma.fr", "", true);
        MedecinPharmacieTest.addPharmacy(activity, "Pharmacie Centrale", "centrale@pharma.fr", "", false);
        MedecinPharmacieTest.addPharmacy(activity, "Pharmacie de la Gare", "sans adresse", "", true);
        App.drawer(activity, "Mes ordonnances");
        App.click(activity, R.id.buttonNew);
        // Typing the date skips the calendar; the attachment's file name is built from this text.
        App.type(activity, R.id.editTextORDO_DATE, "3/12/2026");
        takePicture(activity, R.id.buttonTakePicture);
        App.click(activity, R.id.buttonValid);

        App.menu(activity, R.id.listView, 0, 2);
        assertEquals("Pharmacie du Port\n", App.texts(activity.findViewById(R.id.listView)));
        App.row(activity.findViewById(R.id.listView), 0).performClick();
        Intent mail = MedecinPharmacieTest.sent(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"port@pharma.fr"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is "Ordonnance " followed by the profile's surname and first name.
        assertEquals("Ordonnance Martin Marie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The slashes of the typed date become underscores after "ordo_img__", with a ".jpg"
        // ending.
        assertEquals("ordo_img__3_12_2026.jpg", picture.getLastPathSegment());
        assertEquals(true, new File(picture.getPath()).exists());

        App.drawer(activity, "Mes notes");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextPIT_NOM, "Résultats");
        takePicture(activity, R.id.buttonTakePicture);
        App.click(activity, R.id.buttonValid);
        App.menu(activity, R.id.listView, 0, 2);
        App.row(activity.findViewById(R.id.listView), 0).performClick();
        mail = MedecinPharmacieTest.sent(activity);
        // Notes use "Message de " where prescriptions use "Ordonnance ".
        assertEquals("Message de Martin Marie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(true, new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }
}
