/*
 * Checks NotesDatabase against real SQLite under Robolectric. It covers a new database at version
 * 6 holding only the main folder, and an upgrade from a hand-built version 2 notes table. It also
 * covers a failed upgrade that leaves the old file untouched, note positions, folder emptiness and
 * title-only search.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;

import app.database.NotesDatabase;

public class DatabaseTest extends AppTest {

    @Test
    public void freshDatabaseIsVersionSixWithTheMainFolder() {
        NotesDatabase db = db();
        assertEquals(6, db.getReadableDatabase().getVersion());
        Cursor folders = db.getAllFolders();
        assertTrue(folders.moveToFirst());
        // Column 0 of the folder cursor is the folder id and column 1 its name; the main folder
        // has id 1.
        assertEquals(1, folders.getLong(0));
        assertEquals(app.getString(R.string.main_folder_name), folders.getString(1));
        assertEquals(0, NotesDatabase.getNoteCount());
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheNotes() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data"), null);
        // This old schema has no color or folder columns; after the upgrade the note must have
        // "#ffffff" and the main folder.
        old.execSQL("create table notes (_id integer primary key autoincrement, title text not null, "
                + "body text not null, date text not null)");
        old.execSQL("insert into notes (title, body, date) values ('Stará', 'poznámka', '1.1.2015')");
        old.setVersion(2);
        old.close();

        Cursor notes = db().getAllNotes();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("Stará", notes.getString(notes.getColumnIndex("title")));
        assertEquals("#ffffff", notes.getString(notes.getColumnIndex("color")));
        assertEquals(app.getString(R.string.main_folder_name), notes.getString(notes.getColumnIndex("folder_name")));
        assertEquals(6, db().getReadableDatabase().getVersion());
    }

    @Test
    public void failedUpgradeLeavesTheOldNotesAsTheyWere() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("data"), null);
        // These columns allow null, so the inserted row has a null date, which the test expects to
        // make the upgrade throw.
        old.execSQL("create table notes (_id integer primary key autoincrement, title text, body text, date text)");
        old.execSQL("insert into notes (title, body) values ('Bez data', 'poznámka')");
        old.setVersion(2);
        old.close();

        // this::db opens the database and so runs the upgrade; the read-only open afterwards
        // checks that version 2 and the one row are still there.
        assertThrows(SQLiteException.class, this::db);
        old = SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, old.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(old, "notes"));
        old.close();
    }

    @Test
    public void notesGetNextPositionsAndFoldersKnowIfEmpty() {
        long work = db().createFolder("Práce");
        assertTrue(NotesDatabase.isFolderEmpty(work));
        long first = note("A", 1);
        long second = note("B", work);
        assertFalse(NotesDatabase.isFolderEmpty(work));
        // Example: two notes added, so the highest position is 2, and getLastNoteId returns the
        // second note's id.
        assertEquals(2, db().getMaxItemPosition());
        assertEquals(second, db().getLastNoteId().getLong(0));
        assertEquals(1, db().getNotesInFolder(work).getCount());
        assertEquals("2", NotesDatabase.getNoteCountString());

        // Once the second note is deleted, the folder is empty again and can be deleted, and
        // getLastNoteId falls back to the first note.
        assertTrue(db().deleteNote(second));
        assertTrue(NotesDatabase.isFolderEmpty(work));
        assertTrue(db().deleteFolder(work));
        assertEquals(first, db().getLastNoteId().getLong(0));
    }

    @Test
    public void searchMatchesTitlesOnly() {
        note("Nákupní seznam", 1);
        note("Porada", 1);
        assertEquals(1, db().searchNotes("seznam").getCount());
        // Every body begins with "text of", so zero matches shows the body isn't searched.
        assertEquals(0, db().searchNotes("text of").getCount());
    }
}
