package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import cz.calvilin.uninotesapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * This is main class of notes database. This class implements all connections to database.
 */
public class NotesDatabase extends SQLiteOpenHelper {

	// Database fields
	String mainFolderName;
	/**
	 * Kept for strings, the database file path and toasts.
	 */
	Context context;
	private static NotesDatabase instance;

	/**
	 * Singleton instance of database
	 * @param context context of current activity
	 * @return singleton instance of database
	 */
	public static synchronized NotesDatabase getInstance(Context context) {
		// Only the first caller's context is kept, for the life of the process.
		if (instance == null) {
			instance = new NotesDatabase(context);
		}
		return instance;
	}
	/**
	 * SQLite database instance
	 */
	private static SQLiteDatabase database;

	/**
	 * Get note count in database.
	 *
	 * @return note count in database.
	 */
	public static String getNoteCountString() {
		// Select All Query
		String countQuery = "SELECT * FROM notes";
		// Counts by loading every row; the result is a decimal string, e.g. "12".
		Cursor cursor = database.rawQuery(countQuery, null);
		String count = String.valueOf(cursor.getCount());
		cursor.close();
		return count;
	}

	/**
	 * Boolean method to check if Folder is empty
	 *
	 * @param folderId id of folder
	 * @return true if folder is empty
	 */
	public static boolean isFolderEmpty(long folderId) {
		// Because of the inner join, notes whose folder row no longer exists are not counted.
		String countQuery = "select _id from notes inner join folders on notes._id_folder = folders._folder_id where notes._id_folder =" + folderId;
		Cursor cursor = database.rawQuery(countQuery, null);
		int noteCount = cursor.getCount();
		cursor.close();
		return (noteCount <= 0);
	}

	/**
	 * Get note count in database.
	 *
	 * @return note count in database.
	 */
	public static int getNoteCount() {
		String sql = "SELECT COUNT(*) FROM notes";
		SQLiteStatement statement = database.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return (int) count;
	}

	public static boolean updateNoteColor(long noteId, String noteColor) {
		ContentValues values = new ContentValues();
		values.put("color", noteColor);
		return database.update("notes", values, "_id=" + noteId, null) > 0;
	}

	/**
	 * Return a Cursor over the notes in the given folder ordered by item position
	 *
	 * @return Cursor over notes in folder
	 */
	public Cursor getNotesInFolder(long folderId) {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id where notes._id_folder = " + folderId + " order by notes.item_position ASC";

		return database.rawQuery(selectQuery, null);
	}

	/**
	 * The cursor is left on the highest _id. On an empty table moveToLast fails, so callers must
	 * check the position before reading.
	 */
	public Cursor getLastNoteId() {
		String selectQuery = "select _id from notes order by _id ASC";

		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToLast();
		}
		return cursor;
	}

	public int getMaxItemPosition() {
		String sql = "SELECT MAX(item_position) FROM notes";
		SQLiteStatement statement = database.compileStatement(sql);
		// MAX over an empty table is NULL, which reads as 0, so the first inserted note gets
		// position 1.
		long maxPosition = statement.simpleQueryForLong();
		statement.close();
		return (int) maxPosition;
	}

	public boolean moveNoteToFolder(long noteId, long folderId) {
		ContentValues note = new ContentValues();
		note.put("_id_folder", folderId);
		return database.update("notes", note, "_id=" + noteId, null) > 0;
	}

	/**
	 * Open the notes database if it is not open yet.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 * initialisation call)
	 */
	public NotesDatabase openDatabase() {
		if (database == null) {
			// The first call may create or upgrade the file through onCreate or onUpgrade.
			// getInstance must have run first, since this uses the singleton.
			database = instance.getWritableDatabase();
		}
		return this;

	}


	/**
	 * The parameter is the backup file being read; its bytes are copied over the live "data"
	 * database file.
	 */
	public void restoreBackup(String backupFileName) {


		//database path
		final String databaseFileName = context.getDatabasePath("data").toString();

		File backupFile = new File(backupFileName);
		// Open the db as the output stream; both streams are closed however the copy ends
		try (FileInputStream fis = new FileInputStream(backupFile);
			 OutputStream output = new FileOutputStream(databaseFileName)) {

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read() returns -1 at end of file; it returns 0 only for a zero-length buffer, which
			// this buffer never is.
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			output.flush();
			Toast.makeText(context, R.string.restore_succesful, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Return a Cursor over the notes in the given folder ordered by title ascending
	 *
	 * @return Cursor over notes in folder
	 */
	public Cursor getNotesInFolderByTitleAsc(long folderId) {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id where notes._id_folder = " + folderId + " order by title ASC";

		return database.rawQuery(selectQuery, null);
	}

	/**
	 * Return a Cursor over the notes in the given folder ordered by title descending
	 *
	 * @return Cursor over notes in folder
	 */
	public Cursor getNotesInFolderByTitleDesc(long folderId) {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id where notes._id_folder = " + folderId + " order by title DESC";

		return database.rawQuery(selectQuery, null);
	}

	/**
	 * Return a Cursor over all notes ordered by title ascending
	 *
	 * @return Cursor over all notes
	 */
	public Cursor getAllNotesByTitleAsc() {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id order by title ASC";

		return database.rawQuery(selectQuery, null);
	}

	/**
	 * Return a Cursor over all notes ordered by title descending
	 *
	 * @return Cursor over all notes
	 */
	public Cursor getAllNotesByTitleDesc() {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id order by title DESC";

		return database.rawQuery(selectQuery, null);
	}

	/**
	 * Method to rename selected folder
	 *
	 * @param editRowId symbolic id of folder
	 * @param newName   new name of renamed folder
	 * @return true if successful
	 */
	public boolean renameFolder(long editRowId, String newName) {
		ContentValues editedFolder = new ContentValues();
		editedFolder.put("folder_name", newName);
		return database.update("folders", editedFolder, "_folder_id=" + editRowId, null) > 0;
	}

	/**
	 * Update item position in list of notes
	 *
	 * @param editRowId    symbolic id of edited note
	 * @param itemPosition item position in list of notes
	 * @return true if update was successful
	 */
	public boolean updateNotePosition(long editRowId, Integer itemPosition) {
		ContentValues editedNote = new ContentValues();
		editedNote.put("item_position", itemPosition);
		return database.update("notes", editedNote, "_id=" + editRowId, null) > 0;
	}

	/**
	 * Update note method to edit existing note
	 *
	 * @param editRowId symbolic id of edited note
	 * @param title     title of edited note
	 * @param body      body od edited note
	 * @return boolean true if successful
	 */
	public boolean updateNote(long editRowId, String title, String body) {
		ContentValues editedNote = new ContentValues();
		editedNote.put("title", title);
		editedNote.put("body", body);
		// Update the application database
		return database.update("notes", editedNote, "_id=" + editRowId, null) > 0;
	}

	/**
	 * Method to backup database
	 *
	 * @param outputFileName path to backup file
	 */
	public void backupDatabase(String outputFileName) {


		//database path
		final String inputFileName = context.getDatabasePath("data").toString();

		File dbFile = new File(inputFileName);
		// Open the backup file as the output stream; both streams are closed however the copy ends
		try (FileInputStream fis = new FileInputStream(dbFile);
			 OutputStream output = new FileOutputStream(outputFileName)) {

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			output.flush();
			Toast.makeText(context, R.string.back_created, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(context, R.string.back_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Creates folder for notes.
	 *
	 * @param folderName name of the new folder
	 * @return rowId of the new folder or -1 if failed
	 */
	public long createFolder(String folderName) {
		ContentValues folder = new ContentValues();
		folder.put("folder_name", folderName);
		return database.insert("folders", null, folder);
	}

	/**
	 * Create a new note using the title and body provided. If the note is successfully created return the new
	 * rowId for that note, otherwise return a -1 to indicate failure.
	 *
	 * @param title     title of new note
	 * @param body      body od the new note
	 * @param date      date of the new note
	 * @param noteColor color of the new note
	 * @return rowId or -1 if failed
	 */
	public long insertNote(String title, String body, String date, String noteColor) {
		int maxItemPosition = getMaxItemPosition();
		ContentValues note = new ContentValues();
		note.put("title", title);
		note.put("body", body);
		note.put("date", date);
		note.put("id_widget", 0);
		note.put("color", noteColor);
		// Appends after the current highest position, e.g. a max of 7 gives the new note 8.
		note.put("item_position", maxItemPosition + 1);
		// Folder 1 is the main folder created first in onCreate.
		note.put("_id_folder", 1);

		return database.insert("notes", null, note);
	}

	public NotesDatabase(Context context) {
		// File name "data", schema version 6. Raising the version makes an existing install run
		// onUpgrade with its old number.
		super(context, "data", null, 6);
		this.context = context;
	}

	/**
	 * Create the notes database. If the table already exists then the
	 * CREATE TABLE statement will fail
	 *
	 * @param db database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The main folder is inserted before any note so it gets _folder_id 1, matching the notes
		// default and insertNote.
		mainFolderName = context.getString(R.string.main_folder_name);
		db.execSQL("create table folders (_folder_id integer primary key autoincrement, folder_name text not null)");
		db.execSQL("insert into folders (folder_name) values (?)", new Object[]{mainFolderName});
		db.execSQL("create table notes (_id integer primary key autoincrement, title text, body text, date text, color text, id_widget integer DEFAULT 0, item_position integer DEFAULT 0, _id_folder INTEGER default 1, foreign key(_id_folder) references folders)");
	}

	/**
	 * Update the database. Handle migration using ALTER TABLE.
	 *
	 * @param database   database
	 * @param oldVersion old version of database
	 * @param newVersion new version of database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w("DatabaseAdapter", "Old Version " + oldVersion + " New Version " + newVersion + " db.getVersion is " + database.getVersion());
		// The blocks are cumulative: a version-2 database runs every block in order. Each block
		// has its own try, so a failed step is logged and the later steps still run, but a failed
		// folder step is thrown on: the upgrade's transaction is then rolled back and the notes
		// stay as they were, not left behind in notes_temp.
		if (oldVersion <= 2) {
			try {
				database.execSQL("ALTER TABLE notes ADD COLUMN id_widget INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE notes ADD COLUMN color TEXT DEFAULT '#ffffff'");
			} catch (SQLiteException e) {
				Log.e("Failed to create column", " " + e.toString());
			}
		}
		if (oldVersion <= 3) {
			try {
				database.execSQL("ALTER TABLE notes ADD COLUMN item_position INTEGER DEFAULT 0");
			} catch (SQLiteException e) {
				Log.e("Failed to create column", " " + e.toString());
			}
		}

		if (oldVersion <= 4) {
			try {
				mainFolderName = context.getString(R.string.main_folder_name);
				database.execSQL("create table folders (_folder_id integer primary key autoincrement, folder_name text not null)");
				database.execSQL("insert into folders (folder_name) values (?)", new Object[]{mainFolderName});
				// Notes are rebuilt to add the folder key. _id is not copied, so rows get fresh
				// ids and all land in folder 1 by default.
				database.execSQL("ALTER TABLE notes RENAME TO notes_temp");
				// This intermediate schema makes title, body and date NOT NULL; the version-5 step
				// rebuilds without those constraints, matching onCreate.
				database.execSQL("create table notes (_id integer primary key autoincrement, title text not null, body text not null, date text not null, color text, id_widget integer DEFAULT 0, item_position integer DEFAULT 0, _id_folder INTEGER default 1, foreign key(_id_folder) references folders)");
				database.execSQL("INSERT INTO notes (title, body, date, color, id_widget, item_position) SELECT title, body, date, color, id_widget, item_position FROM notes_temp;");
				database.execSQL("DROP TABLE notes_temp");
			} catch (SQLiteException e) {
				Log.e("Failed to migrate db", " " + e.toString());
				throw e;
			}
		}
		if (oldVersion <= 5) {
			try {
				database.execSQL("ALTER TABLE notes RENAME TO notes_temp");
				database.execSQL("create table notes (_id integer primary key autoincrement, title text, body text, date text, color text, id_widget integer DEFAULT 0, item_position integer DEFAULT 0, _id_folder INTEGER default 1, foreign key(_id_folder) references folders)");
				// This copy keeps each note's folder but again assigns new _id values.
				database.execSQL("INSERT INTO notes (title, body, date, color, id_widget, item_position, _id_folder) SELECT title, body, date, color, id_widget, item_position, _id_folder FROM notes_temp;");
				database.execSQL("DROP TABLE notes_temp");
			} catch (SQLiteException e) {
				Log.e("Failed to migrate db", " " + e.toString());
			}
		}
	}

	/**
	 * Method to delete selected folder
	 *
	 * @param rowId symbolic id of folder
	 * @return true if delete was successful
	 */
	public boolean deleteFolder(long rowId) {
		return database.delete("folders", "_folder_id=" + rowId, null) > 0;
	}

	/**
	 * Delete the note with the given rowId
	 *
	 * @param rowId id of note to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteNote(long rowId) {
		return database.delete("notes", "_id=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all folders
	 *
	 * @return Cursor over all folders
	 */
	public Cursor getAllFolders() {
		return database.query("folders", new String[]{"_folder_id", "folder_name"}, null, null, null, null, "_folder_id ASC");
	}

	/**
	 * Return a Cursor over the list of all notes Cursor over all notes
	 *
	 * @return Cursor over all notes
	 */
	public Cursor getAllNotes() {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id order by notes.item_position ASC";

		// The inner join drops notes whose folder is missing; rows come in item_position order.
		return database.rawQuery(selectQuery, null);
	}

	/**
	 * Return a Cursor positioned at the note that matches the given rowId
	 *
	 * @param rowId id of note to retrieve
	 * @return Cursor positioned to matching note, if found
	 */
	public Cursor getNoteById(long rowId) {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id where notes._id =" + rowId;

		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null) {
			// An empty result leaves the cursor off any row, so callers must check before reading.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Method to search for notes by its title
	 *
	 * @param searchTerm search term
	 * @return result cursor
	 */
	public Cursor searchNotes(String searchTerm) {
		// Select All Query
		String selectQuery = "select * from notes inner join folders on notes._id_folder = folders._folder_id where notes.title LIKE ?";
		// The term is bound as an argument, but % and _ inside it still act as LIKE wildcards.
		Cursor cursor = database.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%"});
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
}
