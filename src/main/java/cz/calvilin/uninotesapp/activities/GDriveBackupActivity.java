/*
 * Lets the user switch a Drive backup option on or off and upload a backup to the app's Drive
 * app-data folder. The switch flips a "googleSignin" flag in the "Prefs" preferences. That flag
 * decides whether the backup and restore controls can be used, both in onCreate and on each
 * toggle. Tapping the backup row starts Google sign-in with the Drive app-data scope, and
 * onActivityResult passes the result to handleSignInIntent. That method builds a Drive client for
 * the account, stores it wrapped in a DriveRestService, and calls saveBackup. saveBackup needs a
 * network and a non-null driveService, and it shows a blocking progress dialog until the upload
 * task completes.
 */
package cz.calvilin.uninotesapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.android.material.snackbar.Snackbar;

import cz.calvilin.uninotesapp.R;
import cz.calvilin.uninotesapp.activities.drive.DriveRestService;

import java.util.Collections;

public class GDriveBackupActivity extends AppCompatActivity {
    private static final String TAG = "Google Drive Activity";

    /**
     * Request codes given to startActivityForResult; onActivityResult routes on them, so the two
     * must stay distinct.
     */
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int DRIVE_REQUEST_CODE_SIGN_IN = 1;

    /**
     * Name handed to DriveRestService.saveFile; while it is null, saveBackup does nothing.
     */
    private String backupFileName = "data";
    private SwitchCompat googleSwitch;
    /**
     * Assigned in onStart and again in onResume; handleSignInIntent and onCheckedChange read it,
     * so those must run after the activity has started.
     */
    private SharedPreferences prefs;
    LinearLayout driveBackupLayout;
    LinearLayout driveRestoreLayout;
    LinearLayout autoBackupLayout;
    CardView backupRestoreCard;
    TextView backupCaptionView;
    TextView backupTextView;
    TextView restoreCaptionView;
    TextView restoreTextView;

    /**
     * The account is resolved as a task, so both listeners run later. On success a Drive client is
     * built and a backup starts at once, with no further user action.
     */
    private void handleSignInIntent(Intent data) {
        Task<GoogleSignInAccount> getAccountTask =
                GoogleSignIn.getSignedInAccountFromIntent(data);

        getAccountTask.addOnSuccessListener(googleSignInAccount -> {
            Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());

            // Use the authenticated account to sign in to the Drive service.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            GDriveBackupActivity.this,
                            Collections.singleton(DriveScopes.DRIVE_APPDATA));
            // The credential carries only the DRIVE_APPDATA scope, the same scope the sign-in in
            // onCreate requests, and tokens are fetched for the account that just signed in.
            credential.setSelectedAccount(googleSignInAccount.getAccount());
            // The root URL comes from the "driveRootUrl" preference and falls back to
            // Drive.DEFAULT_ROOT_URL when that key is absent.
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("UniNotes")
                            .setRootUrl(prefs.getString("driveRootUrl", Drive.DEFAULT_ROOT_URL))
                            .build();
            // saveBackup reads this field, so it must be assigned before the call on the next
            // line; a later sign-in replaces the earlier service.
            driveService = new DriveRestService(googleDriveService);
            saveBackup();

        });
        // A failed sign-in is only logged; driveService keeps whatever value it had and no backup
        // starts.
        getAccountTask.addOnFailureListener(e -> Log.e(TAG, "Unable to sign in.", e));


    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * When offline it shows a snackbar and returns. With no service or no file name it returns
     * silently, with no message.
     */
    public void saveBackup() {
        if (!isNetworkAvailable()) {
            Snackbar.make(findViewById(R.id.myGdBackupCoordinatorLayout), R.string.error_no_internet, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (driveService != null && backupFileName != null) {
            Log.d(TAG, "Saving " + backupFileName);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_backup));
            // The dialog cannot be cancelled, so the user cannot dismiss it mid-upload; the
            // completion listener closes it on success and on failure alike.
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
                // The upload runs on; the dialog stays up until it has ended
                driveService.saveFile(backupFileName, GDriveBackupActivity.this)
                        .addOnFailureListener(e -> {
                            Log.e(TAG, "Unable to save file via REST.", e);
                            Snackbar.make(findViewById(R.id.myGdBackupCoordinatorLayout), R.string.error_backup, Snackbar.LENGTH_SHORT).show();
                        })
                        .addOnCompleteListener(task -> progressDialog.dismiss());
            } catch (IllegalStateException ex) {
                // Reached when show or saveFile throws IllegalStateException; the dialog is closed
                // here because the completion listener was never attached.
                progressDialog.dismiss();
                Snackbar.make(findViewById(R.id.myGdBackupCoordinatorLayout), R.string.error_backup, Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uses the legacy NetworkInfo API. No active network gives null, and null or a network that is
     * not connected both yield false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK with a non-null intent, so a cancelled flow does
        // nothing; unknown codes fall through to super.
        switch (requestCode) {
            case DRIVE_REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInIntent(data);
                }
                break;
            case REQUEST_CODE_CREATOR:
                // This case also needs a data URI before a backup runs.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    saveBackup();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inverts the stored flag rather than reading the switch's state. apply updates the in-memory
     * preferences at once, so the read that follows sees the new value. For example, a stored
     * false is written as true, and the controls become clickable and enabled.
     */
    public void onCheckedChange(View view) {
        if (view.equals(googleSwitch)) {
            Boolean googleSignin = prefs.getBoolean("googleSignin",false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("googleSignin", !googleSignin);
            editor.apply();
            if(prefs.getBoolean("googleSignin",false)){
                backupRestoreCard.setClickable(true);
                backupCaptionView.setEnabled(true);
                backupTextView.setEnabled(true);
                restoreCaptionView.setEnabled(true);
                restoreTextView.setEnabled(true);
                driveBackupLayout.setClickable(true);
                driveRestoreLayout.setClickable(true);
            }else{
                backupRestoreCard.setClickable(false);
                backupCaptionView.setEnabled(false);
                backupTextView.setEnabled(false);
                restoreCaptionView.setEnabled(false);
                restoreTextView.setEnabled(false);
                driveBackupLayout.setClickable(false);
                driveRestoreLayout.setClickable(false);
            }
        }
    }

    /**
     * Null until a sign-in succeeds, so saveBackup is a no-op before then.
     */
    private DriveRestService driveService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdrive_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_backup);
        setupActionBar();

        backupRestoreCard = findViewById(R.id.backupRestoreCard);
        backupCaptionView = findViewById(R.id.backupButtonCaption);
        backupTextView = findViewById(R.id.backupButtonText);
        restoreCaptionView = findViewById(R.id.restoreButtonCaption);
        restoreTextView = findViewById(R.id.restoreButtonText);
        driveBackupLayout = findViewById(R.id.drive_backup);
        driveRestoreLayout = findViewById(R.id.drive_restore);
        autoBackupLayout = findViewById(R.id.autoBackupRestoreCard);
        // Requests email plus the DRIVE_APPDATA scope; the result returns through onActivityResult
        // under DRIVE_REQUEST_CODE_SIGN_IN.
        driveBackupLayout.setOnClickListener(v -> startActivityForResult(GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA)).build())
                .getSignInIntent(), DRIVE_REQUEST_CODE_SIGN_IN));
        // The controls follow the switch's saved state, as onCheckedChange sets them
        boolean googleSignin = getSharedPreferences("Prefs", Context.MODE_PRIVATE).getBoolean("googleSignin", false);
        backupRestoreCard.setClickable(googleSignin);
        backupCaptionView.setEnabled(googleSignin);
        backupTextView.setEnabled(googleSignin);
        restoreCaptionView.setEnabled(googleSignin);
        restoreTextView.setEnabled(googleSignin);
        driveBackupLayout.setClickable(googleSignin);
        driveRestoreLayout.setClickable(googleSignin);
        // The auto-backup card is disabled whatever the flag says.
        autoBackupLayout.setClickable(false);
        autoBackupLayout.setEnabled(false);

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

    @Override
    protected void onResume() {
        super.onResume();
        final ActionBar actionBar = getSupportActionBar();
        // Not null-checked here; the toolbar installed by setSupportActionBar in onCreate supplies
        // it.
        actionBar.setDisplayHomeAsUpEnabled(true);

        googleSwitch = findViewById(R.id.theme_switch);
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // On the first resume no listener is attached yet when setChecked runs, so restoring the
        // saved state does not flip the flag.
        googleSwitch.setChecked(prefs.getBoolean("googleSignin", false));
        googleSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button,
                                         boolean isChecked) {

                // isChecked is ignored; each change event makes onCheckedChange invert the stored
                // flag once.
                onCheckedChange(googleSwitch);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads prefs here as well, so it is set before onResume and any sign-in callback.
        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Boolean googleSignin = prefs.getBoolean("googleSignin", false);
        if (googleSignin){
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_connecting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.dismiss();
        }
    }

}
