/*
 * Covers creating and editing notes in NoteEditActivity, showing them in ShowNoteActivity, and a
 * note that no longer exists. Notes are entered through the list's floating button or the
 * long-press dialog, saved, and then read back through db().getNoteById as a cursor over the body,
 * color and _id_folder columns. The list is refreshed by pausing and resuming the same controller.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cz.calvilin.uninotesapp.activities.MainActivity;
import cz.calvilin.uninotesapp.activities.NoteEditActivity;
import cz.calvilin.uninotesapp.activities.ShowNoteActivity;

public class NoteEditTest extends AppTest {

    @Test
    public void newNoteFromTheButtonIsListedWithItsColourAndFolder() {
        long work = db().createFolder("Práce");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.fab).performClick();
        NoteEditActivity edit = next(controller.get(), NoteEditActivity.class);
        ((EditText) edit.findViewById(R.id.note_title)).setText("Porada");
        ((EditText) edit.findViewById(R.id.note_body)).setText("v 10 hodin");
        ((Spinner) edit.findViewById(R.id.note_color)).setSelection(3);
        ((Spinner) edit.findViewById(R.id.note_folder)).setSelection(1);
        edit.findViewById(R.id.save_note).performClick();
        // Saving finishes the editor; the list shows the new note only after pause and resume.
        assertTrue(edit.isFinishing());

        controller.pause().resume();
        assertEquals(Collections.singletonList("Porada"), titles(controller.get()));
        // The note saved here is expected at id 1. The cursor is read without moveToFirst, so
        // getNoteById must return it already positioned on the row.
        Cursor saved = db().getNoteById(1);
        assertEquals("v 10 hodin", saved.getString(saved.getColumnIndex("body")));
        assertEquals(app.getResources().getStringArray(R.array.note_colors)[3],
                saved.getString(saved.getColumnIndex("color")));
        assertEquals(work, saved.getLong(saved.getColumnIndex("_id_folder")));
    }

    @Test
    public void longPressEditsTheNote() {
        long work = db().createFolder("Práce");
        long id = note("Nákup", work);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.item_list);
        // A long press at position 0 opens a dialog whose positive button starts the editor for
        // that note id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        NoteEditActivity edit = next(controller.get(), NoteEditActivity.class);
        EditText title = edit.findViewById(R.id.note_title);
        assertEquals("Nákup", title.getText().toString());
        // The editor preselects folder position 1 because the note lives in the work folder.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.note_folder)).getSelectedItemPosition());
        title.setText("Velký nákup");
        ((Spinner) edit.findViewById(R.id.note_color)).setSelection(0);
        ((Spinner) edit.findViewById(R.id.note_folder)).setSelection(0);
        edit.findViewById(R.id.save_note).performClick();

        controller.pause().resume();
        assertEquals(Collections.singletonList("Velký nákup"), titles(controller.get()));
        Cursor saved = db().getNoteById(id);
        // Colour position 0 is stored as "#ffffff", and folder position 0 as folder id 1.
        assertEquals("#ffffff", saved.getString(saved.getColumnIndex("color")));
        assertEquals(1, saved.getLong(saved.getColumnIndex("_id_folder")));
    }

    @Test
    public void tapShowsTheNoteAndItsEditAction() {
        note("Nákup", 1);
        long id = note("Porada", 1);
        MainActivity main = main();
        // Tapping position 1 opens the second note, whose body is expected as "text of Porada".
        shadowOf((ListView) main.findViewById(R.id.item_list)).performItemClick(1);
        ShowNoteActivity show = next(main, ShowNoteActivity.class);
        assertEquals("Porada", ((TextView) show.findViewById(R.id.show_title)).getText().toString());
        assertEquals("text of Porada", ((TextView) show.findViewById(R.id.show_body)).getText().toString());

        shadowOf(show).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(show).getNextStartedActivity();
        // The edit action passes "edit" as the mode and the note id as an int extra; the int
        // widens to long for the comparison.
        assertEquals("edit", edit.getStringExtra(NoteEditActivity.EXTRA_EDIT_ITEM));
        assertEquals(id, edit.getIntExtra(NoteEditActivity.EXTRA_ITEM_ID, 0));
    }

    @Test
    public void aDeletedNoteShowsTheErrorText() {
        long id = note("Nákup", 1);
        db().deleteNote(id);
        // The note id goes in as an int extra because ShowNoteActivity reads an int.
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(app, ShowNoteActivity.class).putExtra(ShowNoteActivity.EXTRA_NOTE_ID, (int) id))
                .setup().get();
        // A missing note puts error_loading_widget in the title view.
        assertEquals(app.getString(R.string.error_loading_widget),
                ((TextView) show.findViewById(R.id.show_title)).getText().toString());
    }
}
