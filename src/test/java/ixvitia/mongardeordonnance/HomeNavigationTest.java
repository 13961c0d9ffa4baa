/*
 * Robolectric tests check MainActivity's navigation: home buttons, drawer items, the floating
 * button and the back key, each judged by the class of the fragment in R.id.FragmentPlace. They
 * also check the About text and the zoomable LAImageView. The view is driven with synthetic
 * multi-touch events built by touch and pinch, and the test measures where the picture lands
 * through its image matrix. Every test starts a fresh activity through App, and all tests except
 * the About one first create the profile "Marie".
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {
    /**
     * Reads from the framework FragmentManager, because the screens are android.app.Fragment
     * instances.
     */
    static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.FragmentPlace);
    }

    static void tapButton(MainActivity activity, int button) {
        // The click goes to R.id.shape_main inside the button's layout, where the listener is
        // expected, not to the button's outer view.
        activity.findViewById(button).findViewById(R.id.shape_main).performClick();
        App.idle();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheProfileViewSwitchesThem() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        // Parallel arrays: tapping patient[i] is expected to open a fragment of class opened[i].
        int[] patient = {R.id.acc_ttt, R.id.acc_scan, R.id.acc_ordo, R.id.acc_med, R.id.acc_pharma, R.id.acc_pit};
        Class<?>[] opened = {FragmentListMedicament.class, FragmentSearchMedicamentN.class, FragmentListOrdonnance.class,
                FragmentListMedecin.class, FragmentListPharmacie.class, FragmentListPostit.class};
        for (int i = 0; i < patient.length; i++) {
            // Clicking the drawer layout and then pressing back is expected to land on home.
            // There, with a profile loaded, each patient button shows and acc_chu is gone.
            App.click(activity, R.id.drawer_layout);
            activity.onBackPressed();
            App.idle();
            assertEquals(View.VISIBLE, activity.findViewById(patient[i]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.acc_chu).getVisibility());
            tapButton(activity, patient[i]);
            assertEquals(opened[i], screen(activity).getClass());
            // Back from the opened screen returns home for the next round.
            activity.onBackPressed();
            App.idle();
        }

        int[] profile = {R.id.acc_chu, R.id.acc_newu, R.id.acc_edu};
        Class<?>[] profileScreens = {FragmentListProfile.class, FragmentEditProfile.class, FragmentEditProfile.class};
        for (int i = 0; i < profile.length; i++) {
            // Tapping acc_main is expected to switch home to the profile buttons, which hides the
            // patient ones.
            App.click(activity, R.id.acc_main);
            assertEquals(View.GONE, activity.findViewById(R.id.acc_ttt).getVisibility());
            tapButton(activity, profile[i]);
            assertEquals(profileScreens[i], screen(activity).getClass());
            // Marie is picked again from the profile list so that each round starts from the same
            // state.
            App.drawer(activity, "Changer de profil");
            App.row(activity.findViewById(R.id.listView), "Marie").performClick();
            App.idle();
        }
    }

    @Test
    public void drawerItemsFloatingButtonAndOptionsMenuOpenTheirScreens() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Parallel arrays; "Modifier le profil" and "Nouveau profil" both open
        // FragmentEditProfile.
        String[] items = {"Chercher un médicament", "Mon traitement", "Mes ordonnances", "Mes notes", "Mes médecins",
                "Mes pharmacies", "Mes allergies", "Mes pathologies", "Changer de profil", "Modifier le profil", "À propos", "Nouveau profil"};
        Class<?>[] opened = {FragmentSearchMedicamentN.class, FragmentListMedicament.class, FragmentListOrdonnance.class,
                FragmentListPostit.class, FragmentListMedecin.class, FragmentListPharmacie.class, FragmentListAllergie.class,
                FragmentListPathologie.class, FragmentListProfile.class, FragmentEditProfile.class, FragmentAbout.class, FragmentEditProfile.class};
        for (int i = 0; i < items.length; i++) {
            App.drawer(activity, items[i]);
            assertEquals(opened[i], screen(activity).getClass());
            // The drawer must be closed again after each choice.
            assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        }

        // Right after the new-profile form, the floating button is expected to open the profile
        // list. Once Marie is chosen again, it opens the medicine search instead, so its target
        // depends on the state left behind.
        App.click(activity, R.id.fab);
        assertEquals(FragmentListProfile.class, screen(activity).getClass());
        App.drawer(activity, "Changer de profil");
        App.row(activity.findViewById(R.id.listView), "Marie").performClick();
        App.idle();
        App.click(activity, R.id.fab);
        assertEquals(FragmentSearchMedicamentN.class, screen(activity).getClass());
        // Calls onCreateOptionsMenu directly on the toolbar's menu; a true result means the menu
        // is to be shown.
        assertTrue(activity.onCreateOptionsMenu(((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu()));
    }

    @Test
    public void backKeyClosesTheDrawerThenGoesBackAsTheScreenSays() {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        MedecinPharmacieTest.addPharmacy(activity, "Pharmacie du Port", "port@pharma.fr", "", true);
        // Each step holds a drawer title, a button to tap first (0 for none), and the fragment
        // expected after back. For example, back from a new pharmacy returns to the pharmacy list,
        // and back from About returns home.
        Object[][] steps = {
                {"Mes pharmacies", R.id.buttonNew, FragmentListPharmacie.class},
                {"Mes notes", R.id.buttonNew, FragmentListPostit.class},
                {"Mes médecins", R.id.buttonNew, FragmentListMedecin.class},
                {"Modifier le profil", 0, FragmentListProfile.class},
                {"À propos", 0, FragmentMain.class},
                {"Mes ordonnances", 0, FragmentMain.class},
                {"Mes allergies", R.id.buttonNew, FragmentMain.class},
        };
        for (Object[] step : steps) {
            App.drawer(activity, (String) step[0]);
            // The cast unboxes the Integer stored in the Object array.
            if ((int) step[1] != 0) App.click(activity, (int) step[1]);
            activity.onBackPressed();
            App.idle();
            assertEquals(step[2], screen(activity).getClass());
        }
        App.drawer(activity, "Mes ordonnances");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextORDO_DATE, "3/12/2026");
        App.click(activity, R.id.buttonValid);
        // Context-menu orders 0, 1 and 2 of the first prescription each open a screen that back
        // must leave for the prescription list.
        for (int order = 0; order < 3; order++) {
            App.menu(activity, R.id.listView, 0, order);
            activity.onBackPressed();
            App.idle();
            assertEquals(FragmentListOrdonnance.class, screen(activity).getClass());
        }

        // The allergy form is none of the listed edit screens: back leaves it where it is.
        App.drawer(activity, "Mes allergies");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextSearch, "péni");
        App.click(activity, R.id.buttonSearch);
        App.menu(activity, R.id.listViewResuultHypersDB, 0, 0);
        activity.onBackPressed();
        App.idle();
        assertEquals(FragmentEditAllergie.class, screen(activity).getClass());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        App.drawer(activity, "À propos");
        activity.onBackPressed();
        App.idle();
        // With the drawer open, back only closes it and the activity keeps running; the next back,
        // from home, finishes it.
        drawer.openDrawer(android.view.Gravity.START);
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheBundledText() {
        MainActivity activity = App.start();
        App.drawer(activity, "À propos");
        assertTrue(((TextView) activity.findViewById(R.id.tvabout)).getText().toString().startsWith("Mon Garde Ordonnance\n\nVotre dossier médical"));
    }

    /**
     * Builds one event from x, y pairs, giving pointer ids 0 to n-1. For example,
     * touch(ACTION_MOVE, 10, 20, 30, 40) has pointers at (10, 20) and (30, 40). Meta state,
     * buttons, device, edge flags, source and flags are all zero, and both precisions are 1.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The picture's bounds on screen. */
    static RectF shown(LAImageView view) {
        // Maps the drawable's own bounds through the image matrix, which gives the picture's
        // rectangle in the view's coordinates.
        RectF bounds = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    static void pinch(LAImageView view, float from, float to) {
        float cx = view.width / 2, cy = view.height / 2;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - from, cy));
        // The second finger goes down with pointer index 1 placed in the action's index bits; the
        // fingers sit symmetrically about the centre, 2 × from apart.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy));
        for (int step = 1; step <= 10; step++) {
            // Linear steps from the start half-span to the end one; with from 200 and to 4000,
            // step 5 gives a half-span of 2100.
            float span = from + (to - from) * step / 10;
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - span, cy, cx + span, cy));
        }
        // Pointer 1 lifts first, then pointer 0 with ACTION_UP, as on a real device.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cy, cx + to, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - to, cy));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsFittedTurnedDraggedWithinItsEdgesAndZoomed() throws Exception {
        MainActivity activity = App.start();
        App.newProfile(activity, "Marie");
        File photo = new File(Environment.getExternalStorageDirectory(), "note.jpg");
        // A 600 by 300 picture is tagged with a 90-degree EXIF rotation. It is therefore expected
        // to be shown upright at 300 by 600, which the fit below assumes.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        App.drawer(activity, "Mes notes");
        App.click(activity, R.id.buttonNew);
        App.type(activity, R.id.editTextPIT_NOM, "Photo");
        ShadowActivity shadow = shadowOf(activity);
        App.click(activity, R.id.buttonPickPict);
        // Answers the picker's request as if the user had chosen the file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        App.idle();
        App.click(activity, R.id.buttonValid);
        // Order 1 of the note's context menu is expected to open the viewer that holds
        // imageViewPIT_IMG.
        App.menu(activity, R.id.listView, 0, 1);

        LAImageView view = activity.findViewById(R.id.imageViewPIT_IMG);
        // The largest scale at which the whole turned picture fits. In a 1000 by 1000 view, fit is
        // min(3.33, 1.67) = 1.67, and the picture shows 500 by 1000, centred.
        float fit = Math.min(view.width / 300f, view.height / 600f);
        RectF fitted = shown(view);
        assertEquals(300 * fit, fitted.width(), 0.5);
        assertEquals(600 * fit, fitted.height(), 0.5);
        assertEquals(view.width / 2, fitted.centerX(), 0.5);
        assertEquals(view.height / 2, fitted.centerY(), 0.5);

        // A pinch that widens the span twentyfold is expected to stop at scale 4. The hypot of the
        // scale and skew entries gives the scale even when the 90-degree turn moves it into the
        // skew entries.
        pinch(view, 200, 4000);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(4f, (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        RectF zoomed = shown(view);
        // At scale 4 the picture must cover the whole view; in the 1000 by 1000 example it is 2000
        // by 4000.
        assertTrue(zoomed.left <= 0 && zoomed.right >= view.width && zoomed.top <= 0 && zoomed.bottom >= view.height);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The drag goes far past the edge, and the picture is expected to stop with its left and
        // top edges at the view's own.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 5000, 100 + 5000));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + 5000, 100 + 5000));
        RectF dragged = shown(view);
        assertEquals(0, dragged.left, 0.5);
        assertEquals(0, dragged.top, 0.5);

        pinch(view, 4000, 200);
        // RectF equality is exact, so zooming back out must restore the fitted rectangle
        // precisely.
        assertEquals(fitted, shown(view));

        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A tap that moves by one pixel must still count as a click.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 51, 51));
        assertTrue(clicked[0]);
    }
}
