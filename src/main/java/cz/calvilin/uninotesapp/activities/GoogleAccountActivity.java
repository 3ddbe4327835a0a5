/*
 * Signs the user in to or out of a Google account and keeps the account's name, email and id in
 * the "cz.calvilin.uninotesapp" preferences, along with an "IsGaConnected" flag. The sign-in
 * button launches the client's sign-in intent with request code 9001. onActivityResult turns that
 * result into a task, and handleSignInResult stores the fields, fills the views and swaps which
 * button is enabled. Logout signs the client out, blanks the stored fields, resets the views to
 * placeholder strings and re-enables sign-in.
 */
package cz.calvilin.uninotesapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;

import cz.calvilin.uninotesapp.R;

public class GoogleAccountActivity extends AppCompatActivity {

    private GoogleSignInClient signInClient;

    SignInButton signInButton;
    Button logoutButton;
    TextView nameView;
    TextView emailView;
    String userName;
    String userEmail;
    String userId;
    SharedPreferences prefs;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 must match the code used in the sign-in click listener; results under other codes
        // are ignored.
        if (requestCode == 9001){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

        }
    }

    /**
     * The task from getSignedInAccountFromIntent is already complete. A false isSuccessful covers
     * both a cancelled sign-in and an error, and both show the cancel toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (completedTask.isSuccessful()){
            GoogleSignInAccount account = completedTask.getResult();
            userId = account.getId();
            userName = account.getDisplayName();
            userEmail = account.getEmail();
            nameView.setText(userName);
            emailView.setText(userEmail);
            // Each value is written with its own editor and apply. Passing null to putString
            // removes the key, so an account with no display name leaves "UserName" absent.
            prefs.edit().putString("UserName", userName).apply();
            prefs.edit().putString("UserEmail", userEmail).apply();
            prefs.edit().putString("UserId", userId).apply();
            prefs.edit().putBoolean("IsGaConnected", true).apply();
            Toast.makeText(getApplicationContext(), getText(R.string.ga_loggin_ok) + " " + userEmail , Toast.LENGTH_LONG).show();

            // The views are re-read from prefs, so a name stored as null (removed) shows as ""
            // here.
            nameView.setText(prefs.getString("UserName",""));
            emailView.setText(prefs.getString("UserEmail",""));

            signInButton.setEnabled(false);
            logoutButton.setEnabled(true);
        }else {
            Toast.makeText(getApplicationContext(), R.string.ga_loggin_cancel , Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_google_account);
        setupActionBar();

        // A separate preferences file from the "Prefs" file the Drive backup screen uses.
        prefs = getSharedPreferences("cz.calvilin.uninotesapp", Context.MODE_PRIVATE);

        // Asks only for the email on top of the default sign-in; no Drive scope is requested here.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient  = GoogleSignIn.getClient(this, gso);

        signInButton = findViewById(R.id.sign_in_button);
        logoutButton = findViewById(R.id.logoutBtn);
        nameView = findViewById(R.id.name);
        emailView = findViewById(R.id.email);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent,9001);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The signOut task is not awaited; local state and views are cleared at once.
                signInClient.signOut();
                prefs.edit().putString("UserName", "").apply();
                prefs.edit().putString("UserEmail", "").apply();
                prefs.edit().putString("UserId", "").apply();
                prefs.edit().putBoolean("IsGaConnected", false).apply();
                // Placeholder strings take the place of the signed-out name and email.
                nameView.setText(R.string.backup_gdrive_name);
                emailView.setText(R.string.backup_gdrive_email);
                signInButton.setEnabled(true);
                logoutButton.setEnabled(false);
                Toast.makeText(getApplicationContext(), R.string.ga_logout_ok , Toast.LENGTH_LONG).show();
            }
        });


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
