/*
 * Lists the folders from the notes database and lets the user add, rename or delete them. Every
 * change writes to the database and then calls loadFolders, which swaps a fresh cursor into the
 * list's adapter. The list reads folders through ColumnIdCursor, so each row's item id is its
 * _folder_id, and the click handler and the dialog use that id directly. Folder 1 can't be edited
 * here, and a folder is deleted only when it holds no notes.
 */
package cz.calvilin.uninotesapp.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.data.local.cursor.ColumnIdCursor;
import app.database.NotesDatabase;
import cz.calvilin.uninotesapp.R;

// Aktivita pro správu složek: vytvoření, přejmenování a smazání prázdné složky
public class FoldersActivity extends AppCompatActivity {

    private NotesDatabase noteDatabase;
    private SimpleCursorAdapter folderAdapter;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_folders);
        setupActionBar();

        // Opened here, before loadFolders further down reads the folder list from it.
        noteDatabase = NotesDatabase.getInstance(getBaseContext());
        noteDatabase.openDatabase();

        // The adapter starts with no cursor and loadFolders supplies one; changeCursor closes the
        // previous cursor on each reload.
        folderAdapter = new SimpleCursorAdapter(this, R.layout.spinner_dropdown_item, null,
                new String[]{"folder_name"}, new int[]{android.R.id.text1}, 0);
        ListView folderList = findViewById(R.id.folder_list);
        folderList.setAdapter(folderAdapter);
        loadFolders();

        EditText folderName = findViewById(R.id.folder_name);
        findViewById(R.id.add_folder).setOnClickListener(v -> {
            // The name is passed as typed, so an empty field still reaches createFolder; the field
            // is then cleared and the list reloaded to show the new row.
            noteDatabase.createFolder(folderName.getText().toString());
            folderName.setText("");
            loadFolders();
        });

        // id is the row's _folder_id, supplied by ColumnIdCursor, not its position in the list.
        folderList.setOnItemClickListener((parent, view, position, id) -> {
            // Hlavní složka (1) je v MainActivity položka "všechny poznámky"
            if (id == 1) {
                Toast.makeText(this, R.string.folder_main_locked, Toast.LENGTH_SHORT).show();
            } else {
                showFolderDialog(id);
            }
        });
    }

    /**
     * The wrap is what lets the adapter find an "_id" column in a folder query keyed by
     * "_folder_id".
     */
    private void loadFolders() {
        folderAdapter.changeCursor(new ColumnIdCursor(noteDatabase.getAllFolders(), "_folder_id"));
    }

    // Dialog pro přejmenování nebo smazání složky
    private void showFolderDialog(long folderId) {
        EditText newName = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.folder_name)
                .setView(newName)
                .setPositiveButton(R.string.folder_rename, (dialog, which) -> {
                    noteDatabase.renameFolder(folderId, newName.getText().toString());
                    loadFolders();
                })
                .setNeutralButton(R.string.folder_delete, (dialog, which) -> {
                    // Deletion is refused with a toast while any note remains in the folder;
                    // renaming has no such check.
                    if (NotesDatabase.isFolderEmpty(folderId)) {
                        noteDatabase.deleteFolder(folderId);
                        loadFolders();
                    } else {
                        Toast.makeText(this, R.string.folder_not_empty, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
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
