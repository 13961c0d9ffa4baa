/*
 * Helpers drive MainActivity under Robolectric: they start it, open drawer items, tap views, type
 * text, open a list row's context menu, and read back screen text or the saved profile file. Each
 * action that can trigger work drains the main looper afterward. A caller can therefore assert
 * right after a helper returns. Rows are taken from a list only after a layout is forced on it,
 * because a ListView has no child views until it is laid out.
 */
package ixvitia.mongardeordonnance;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts the app as a user does, with its AsyncTasks run in order. */
class App {
    /**
     * Only the activity is returned; the controller is dropped, so callers cannot move the
     * lifecycle further.
     */
    static MainActivity start() {
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        // Runnable::run makes each AsyncTask's background step execute on the calling thread. It
        // is set before setup() so that tasks started during creation are covered too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains whatever the startup posted to the main looper, such as task results, before the
        // activity is handed out.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the toolbar's button and taps the item with this title. */
    static void drawer(MainActivity activity, String title) {
        // Every ImageButton child of the toolbar is clicked; the drawer's toggle is expected to be
        // such a child.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // find returns null when no text matches, so a wrong title fails here with a
        // NullPointerException.
        find(activity.findViewById(R.id.nav_view), title).performClick();
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose full text equals
     * the given text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this idle, work posted by the click handler, such as a fragment change, would
        // not have happened yet when the caller asserts.
        idle();
    }

    /**
     * No idle here: setText changes only the field, and nothing reads it until a later click.
     */
    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps row position of the list, then the context menu's item of that order. */
    static void menu(MainActivity activity, int listId, int position, int order) {
        row(activity.findViewById(listId), position).performClick();
        idle();
        // The row tap is expected to show an AlertDialog whose list is the menu; the most recent
        // dialog is taken.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes no view, and uses order both as the position and as the id.
        items.performItemClick(null, order, order);
        idle();
    }

    static View row(ListView list, int position) {
        // Measures with unspecified size and lays the list out at 1000 by 2000 so that the visible
        // rows get child views. Children exist only for visible rows, so the index is offset by
        // the first visible position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View row(ListView list, String text) {
        // Lays the list out again for each row it tries and returns the first row whose shown text
        // contains the given text, or null if none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) return row(list, i);
        }
        return null;
    }

    /** Creates a profile from the drawer's "new profile" form. */
    static void newProfile(MainActivity activity, String prenom) {
        // The family name is fixed to "Martin", which other tests expect, for example in the mail
        // subject "Message de Martin Marie".
        drawer(activity, "Nouveau profil");
        type(activity, R.id.editTextPrenom, prenom);
        type(activity, R.id.editTextNom, "Martin");
        type(activity, R.id.editTextAge, "42");
        type(activity, R.id.editTextTaille, "170");
        type(activity, R.id.editTextPoids, "65");
        click(activity, R.id.buttonValid);
    }

    static String profileFile(String prenom) throws IOException {
        // Reads the file named after the first name, as UTF-8. The read throws if the profile was
        // never written.
        return new String(Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory() + "/MonGardeOrdonnance/Profiles/" + prenom + ".xml")), "UTF-8");
    }

    /** The texts shown on screen, one a line. */
    static String texts(View view) {
        // A hidden or gone view adds nothing, nor do any of its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so a row made of a name and an empty label gives just
            // "KARDEGIC 75MG PDR\n".
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }
}
