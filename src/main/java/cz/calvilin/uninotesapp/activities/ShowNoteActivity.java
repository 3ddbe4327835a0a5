/*
 * Shows a note's title and body read-only for the id in EXTRA_NOTE_ID. The menu's edit item opens
 * NoteEditActivity in edit mode for the same id. onCreate only stores the id; onResume reads the
 * row and falls back to an error title when no row is found.
 */
package cz.calvilin.uninotesapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.database.NotesDatabase;
import cz.calvilin.uninotesapp.R;

// Aktivita pro zobrazení poznámky (ze seznamu i z widgetu)
public class ShowNoteActivity extends AppCompatActivity {

    public static final String EXTRA_NOTE_ID = "cz.calvilin.uninotesapp.EXTRA_NOTE_ID";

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
        setContentView(R.layout.activity_show_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        setupActionBar();
        // Defaults to -1 when no extra is given; the id is kept in a field so both onResume and
        // the edit menu item can use it.
        noteId = getIntent().getIntExtra(EXTRA_NOTE_ID, -1);
    }

    // Načítá poznámku při každém návratu, aby byly vidět změny z NoteEditActivity
    @Override
    protected void onResume() {
        super.onResume();
        TextView titleView = findViewById(R.id.show_title);
        TextView bodyView = findViewById(R.id.show_body);
        // openDatabase returns the NotesDatabase itself, so the query chains on it; the cursor is
        // closed at the end of this method.
        Cursor note = NotesDatabase.getInstance(getBaseContext()).openDatabase().getNoteById(noteId);
        // Widget může držet id poznámky, která už byla smazána
        if (note.getCount() > 0) {
            // Read from the cursor's current row with no move call, so this relies on getNoteById
            // handing back a cursor already on its first row.
            titleView.setText(note.getString(note.getColumnIndex("title")));
            bodyView.setText(note.getString(note.getColumnIndex("body")));
        } else {
            titleView.setText(R.string.error_loading_widget);
            bodyView.setText("");
        }
        note.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.menu_edit:
                // Builds the "edit"-mode intent that NoteEditActivity checks for, with this note's
                // int id under EXTRA_ITEM_ID, which that activity reads with getIntExtra.
                Intent editNoteIntent = new Intent(this, NoteEditActivity.class);
                editNoteIntent.putExtra(NoteEditActivity.EXTRA_EDIT_ITEM, "edit");
                editNoteIntent.putExtra(NoteEditActivity.EXTRA_ITEM_ID, noteId);
                startActivity(editNoteIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
