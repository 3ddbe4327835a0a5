/*
 * Edits the "lock" preferences. The password button stores "locked" as true together with
 * LoginActivity.md5Hash of the typed text under "passkey". The clear button sets "locked" to false
 * and removes the key, and a switch stores "locked_fingerprint". Each change is written at once
 * with apply. The switch refuses to turn on when no fingerprint hardware is found.
 */
package cz.calvilin.uninotesapp.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import cz.calvilin.uninotesapp.R;

// Nastavení zámku aplikace heslem a otiskem prstu (předvolby "lock", které čte LoginActivity)
public class SecuritySettingsActivity extends AppCompatActivity {

    private SharedPreferences lockPrefs;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * True only on API 23 or later, with a manager present that reports hardware; the annotation
     * silences lint's API-level warning for these FingerprintManager calls.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasFingerprintHardware() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_security);
        setupActionBar();

        lockPrefs = getSharedPreferences("lock", MODE_PRIVATE);
        EditText passwordInput = findViewById(R.id.new_password);

        findViewById(R.id.set_password).setOnClickListener(v -> {
            // Only the hash is kept, and the typed text is cleared from the field after saving.
            lockPrefs.edit().putBoolean("locked", true)
                    .putString("passkey", LoginActivity.md5Hash(passwordInput.getText().toString()))
                    .apply();
            passwordInput.setText("");
            Toast.makeText(this, R.string.password_set, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.clear_password).setOnClickListener(v -> {
            // Turning the lock off also deletes the stored hash, so nothing of the old password
            // stays in the preferences.
            lockPrefs.edit().putBoolean("locked", false).remove("passkey").apply();
            Toast.makeText(this, R.string.password_cleared, Toast.LENGTH_SHORT).show();
        });

        SwitchCompat fingerprintSwitch = findViewById(R.id.fingerprint_switch);
        // Shows the saved state, false when the key is absent; the listener is attached
        // afterwards, so this initial setChecked writes nothing back.
        fingerprintSwitch.setChecked(lockPrefs.getBoolean("locked_fingerprint", false));
        fingerprintSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked && !hasFingerprintHardware()) {
                Toast.makeText(this, R.string.no_fingerprint_hardware, Toast.LENGTH_LONG).show();
                // Resetting the switch fires this listener again with isChecked false, which skips
                // the hardware check and stores "locked_fingerprint" as false.
                button.setChecked(false);
                return;
            }
            lockPrefs.edit().putBoolean("locked_fingerprint", isChecked).apply();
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
