/*
 * Backs up the notes database to, and restores it from, a "UniNotesBackup" folder at the root of
 * external storage. The backup row creates the folder if needed and asks NotesDatabase to write a
 * timestamped ".bck" file there. The restore row lists the folder's files in a dialog and passes
 * the chosen file's path to NotesDatabase.restoreBackup. Both paths first request storage
 * permission, but that request is asynchronous, so the file work runs straight after it, before
 * the user has answered.
 */
package cz.calvilin.uninotesapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.database.NotesDatabase;

import com.google.android.material.snackbar.Snackbar;

import cz.calvilin.uninotesapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalBackupActivity extends AppCompatActivity {

    /**
     * Both permissions are requested together by checkStoragePermissions.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Each click opens a new NotesDatabase. The path ends with a separator so that createBackup
     * can append the file name directly.
     */
    private  View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotesDatabase db = new NotesDatabase(getApplicationContext());
            String backup_path = Environment.getExternalStorageDirectory() + File.separator + "UniNotesBackup"
                    + File.separator;
            createBackup(db, backup_path);
        }
    };

    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotesDatabase db = new NotesDatabase(getApplicationContext());
            restoreBackup(db);
        }
    };

    /**
     * backup_path must name the same folder as backupFolder and end with a separator, because the
     * file name is appended to it with no separator between.
     */
    private void createBackup(NotesDatabase db, String backup_path) {
        checkStoragePermissions(this);

        File backupFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "UniNotesBackup");
        // Starts true so that an existing folder skips mkdirs; mkdirs returning false means the
        // folder could not be created, and the snackbar is shown instead.
        boolean dirExists = true;
        if (!backupFolder.exists()) {
            dirExists = backupFolder.mkdirs();
        }

        if(dirExists) {
            Date date = Calendar.getInstance().getTime();
            // Minute resolution, giving names of the form yyyyMMdd-HHmm.bck, so two backups made
            // in the same minute get the same name.
            String timestamp = new SimpleDateFormat("yyyyMMdd-HHmm").format(date);
            db.backupDatabase(backup_path + timestamp + ".bck");
        }else{
            Snackbar.make(findViewById(R.id.myLocalBackupCoordinatorLayout), "Nepodařilo se vytvořit složku", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Asks only when either permission is missing, with request code 1. The activity has no result
     * callback here, so the call returns before the user answers.
     */
    public static void checkStoragePermissions(Activity activity) {
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    public void restoreBackup(final NotesDatabase db) {
        checkStoragePermissions(this);
        File backupFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "UniNotesBackup");
        // The list is null where the folder is missing or can't be read (no storage access yet)
        File[] files = backupFolder.listFiles();
        // An existing but empty folder gives an empty array rather than null, so the dialog opens
        // with no items instead of the no-backup toast.
        if(files != null){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this,
                    android.R.layout.select_dialog_item);

            // Names are added in the array's order, so the dialog's position `which` indexes the
            // same File in `files`.
            for(File file : files)
            adapter.add(file.getName());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.select_bck_file);
            builder.setIcon(R.drawable.ic_menu_restore);
            builder.setNegativeButton("cancel",
                    (dialog, which) -> dialog.dismiss());
            builder.setAdapter(adapter,
                    (dialog, which) -> {
                        try {

                            // Any exception from the restore, of any type, is caught and shown as
                            // the restore_error toast.
                            db.restoreBackup(files[which].getPath());
                        }catch (Exception e){
                            Toast.makeText(LocalBackupActivity.this,
                                    R.string.restore_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
            builder.show();
        }else{
            Toast.makeText(LocalBackupActivity.this,
                    R.string.no_bck_found,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LinearLayout LocalBackupLayout = findViewById(R.id.local_backup);
        LinearLayout LocalRestoreLayout = findViewById(R.id.local_restore);
        // The listeners are field initialisers, so they already exist when onCreate attaches them.
        LocalBackupLayout.setOnClickListener(backupClickListener);
        LocalRestoreLayout.setOnClickListener(restoreClickListener);
        setTitle(R.string.title_activity_backup);
        setupActionBar();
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
