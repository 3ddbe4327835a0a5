/*
 * Creates a note or edits one, depending on whether the EXTRA_EDIT_ITEM extra is "edit". The note
 * has a title, a body, a color from a fixed string array and a folder from the database. In edit
 * mode onCreate loads the note given by EXTRA_ITEM_ID and preselects its color and folder in the
 * spinners. The save button calls saveNote and then finishes. saveNote either updates the existing
 * row, or inserts a new one and moves it out of the main folder when another folder was picked.
 */
package cz.calvilin.uninotesapp.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.data.local.cursor.ColumnIdCursor;
import app.database.NotesDatabase;
import cz.calvilin.uninotesapp.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

// Aktivita pro vytvoření nové poznámky ("new") nebo úpravu existující ("edit")
public class NoteEditActivity extends AppCompatActivity {

    /**
     * Keys read from the launching intent; ShowNoteActivity sends "edit" under the first key and
     * the note's int id under the second.
     */
    public static final String EXTRA_EDIT_ITEM = "cz.calvilin.uninotesapp.EXTRA_EDIT_ITEM";
    public static final String EXTRA_ITEM_ID = "cz.calvilin.uninotesapp.EXTRA_ITEM_ID";
    public static final String EXTRA_WIDGET_ID = "cz.calvilin.uninotesapp.EXTRA_WIDGET_ID";

    private NotesDatabase noteDatabase;
    private EditText titleText;
    private EditText bodyText;
    private Spinner colorSpinner;
    private Spinner folderSpinner;
    /**
     * Both are set once in onCreate; noteId is read only in edit mode, so for a new note it stays
     * 0 and saveNote does not use it.
     */
    private boolean editing;
    private int noteId;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.newNote);
        setupActionBar();

        noteDatabase = NotesDatabase.getInstance(getBaseContext());
        noteDatabase.openDatabase();

        titleText = findViewById(R.id.note_title);
        bodyText = findViewById(R.id.note_body);
        colorSpinner = findViewById(R.id.note_color);
        folderSpinner = findViewById(R.id.note_folder);

        // Barvy poznámek (#RRGGBB) a složky; id položek spinneru složek jsou id složek
        String[] colors = getResources().getStringArray(R.array.note_colors);
        // The spinner items are the color strings themselves, so getSelectedItem in saveNote
        // returns the exact string that gets stored.
        colorSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item, colors));
        SimpleCursorAdapter folderAdapter = new SimpleCursorAdapter(this, R.layout.simple_spinner_item,
                new ColumnIdCursor(noteDatabase.getAllFolders(), "_folder_id"),
                new String[]{"folder_name"}, new int[]{android.R.id.text1}, 0);
        folderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        folderSpinner.setAdapter(folderAdapter);

        // A missing extra gives null, and "edit".equals(null) is false, so no extra means a new
        // note.
        editing = "edit".equals(getIntent().getStringExtra(EXTRA_EDIT_ITEM));
        if (editing) {
            setTitle(R.string.contextmenu_edit);
            noteId = getIntent().getIntExtra(EXTRA_ITEM_ID, 0);
            // Title, body, color and folder are read without a move call, so this relies on
            // getNoteById returning a cursor already on the note's row.
            Cursor note = noteDatabase.getNoteById(noteId);
            titleText.setText(note.getString(note.getColumnIndex("title")));
            bodyText.setText(note.getString(note.getColumnIndex("body")));
            // indexOf matches the stored string exactly against the array entries and returns -1
            // when none is equal.
            colorSpinner.setSelection(Arrays.asList(colors).indexOf(
                    note.getString(note.getColumnIndex("color"))));
            long folderId = note.getLong(note.getColumnIndex("_id_folder"));
            // Linear scan of the folder rows: the position whose item id equals the note's
            // _id_folder becomes the selection, otherwise the spinner keeps its first row.
            for (int i = 0; i < folderAdapter.getCount(); i++) {
                if (folderAdapter.getItemId(i) == folderId) {
                    folderSpinner.setSelection(i);
                }
            }
            note.close();
        }

        findViewById(R.id.save_note).setOnClickListener(v -> {
            saveNote();
            finish();
        });
    }

    // Uloží novou poznámku nebo změny upravované poznámky
    private void saveNote() {
        String title = titleText.getText().toString();
        String body = bodyText.getText().toString();
        String color = (String) colorSpinner.getSelectedItem();
        // Because of the ColumnIdCursor wrap, this is the chosen row's _folder_id, not its
        // position.
        long folderId = folderSpinner.getSelectedItemId();
        if (editing) {
            noteDatabase.updateNote(noteId, title, body);
            NotesDatabase.updateNoteColor(noteId, color);
            noteDatabase.moveNoteToFolder(noteId, folderId);
        } else {
            String date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
            noteDatabase.insertNote(title, body, date, color);
            // Nová poznámka je v hlavní složce (1); jiná zvolená složka ji do ní přesune
            if (folderId != 1) {
                // The new note's id is read back from column 0 of getLastNoteId's cursor, which is
                // closed once the move is done.
                Cursor last = noteDatabase.getLastNoteId();
                noteDatabase.moveNoteToFolder(last.getLong(0), folderId);
                last.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
