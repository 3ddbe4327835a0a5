/*
 * Base for the Robolectric tests. Before each test it nulls NotesDatabase's static "instance" and
 * "database" fields by reflection, so the singleton and its open database aren't carried from one
 * test to the next. Helpers add notes, start MainActivity, read the titles in its list, follow the
 * last started activity and search a view tree for visible text.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.database.NotesDatabase;
import cz.calvilin.uninotesapp.activities.MainActivity;

/** Base of the tests: a fresh database for each test, as after a new install, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void freshDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With both static fields null, getInstance builds a new object; the names must match the
        // fields in NotesDatabase, or getDeclaredField throws NoSuchFieldException.
        for (String name : new String[]{"instance", "database"}) {
            Field field = NotesDatabase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected NotesDatabase db() {
        return NotesDatabase.getInstance(app).openDatabase();
    }

    /** Adds a note with the body "text of TITLE" to the folder; returns its id. */
    protected long note(String title, long folderId) {
        // insertNote returns the new row id, which both the move and the caller use; the date is a
        // fixed text, so rows look alike across tests.
        long id = db().insertNote(title, "text of " + title, "16.12.2026 10:00", "#c8e6c9");
        db().moveNoteToFolder(id, folderId);
        return id;
    }

    protected MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The titles the notes list shows, top to bottom. */
    protected static List<String> titles(Activity main) {
        // The items of the list's input adapter are cursors moved to row i, so each title is read
        // from the current row.
        ListAdapter adapter = ((DragSortListView) main.findViewById(R.id.item_list)).getInputAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            titles.add(row.getString(row.getColumnIndex("title")));
        }
        return titles;
    }

    /** Starts the activity that FROM started last, as Android would; checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next started activity; when none was started, getComponent fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static boolean shows(View view, CharSequence text) {
        // Searches depth-first; a matching TextView counts only if it and all its ancestors are
        // visible, which is what isShown checks.
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
