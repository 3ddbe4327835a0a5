/*
 * Shows two choices and opens the local or the Google Drive backup screen for the one tapped. The
 * screen keeps no state of its own.
 */
package cz.calvilin.uninotesapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.calvilin.uninotesapp.R;

// Výběr způsobu zálohy: místní nebo Google Drive
public class BackupSelectActivity extends AppCompatActivity {

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_backup);
        setupActionBar();
        // Each option only starts its activity and leaves this one on the back stack, so pressing
        // back on a backup screen returns here.
        findViewById(R.id.select_local_backup).setOnClickListener(
                v -> startActivity(new Intent(this, LocalBackupActivity.class)));
        findViewById(R.id.select_gdrive_backup).setOnClickListener(
                v -> startActivity(new Intent(this, GDriveBackupActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setupActionBar, arrives as android.R.id.home;
            // finishing returns to whichever screen opened this one.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
