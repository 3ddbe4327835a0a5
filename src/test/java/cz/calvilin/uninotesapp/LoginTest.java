/*
 * Drives LoginActivity and SecuritySettingsActivity under Robolectric, keeping the lock state in
 * the "lock" preferences under the keys locked, passkey and locked_fingerprint. Before each test,
 * phone replaces the "AndroidKeyStore" security provider with AndroidKeyStoreProvider, grants
 * USE_FINGERPRINT and keeps the fingerprint shadow, so each test can set hardware presence,
 * enrolled prints and authentication outcomes. A login counts as successful through opensNotes:
 * the login activity is finishing and its next started intent targets MainActivity.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.util.List;

import cz.calvilin.uninotesapp.activities.LoginActivity;
import cz.calvilin.uninotesapp.activities.MainActivity;
import cz.calvilin.uninotesapp.activities.SecuritySettingsActivity;
import standin.AndroidKeyStoreProvider;

public class LoginTest extends AppTest {

    private ShadowFingerprintManager sensor;

    @Before
    public void phone() {
        // Security.addProvider ignores a provider whose name is already installed, so the existing
        // "AndroidKeyStore" provider is removed first.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The shadow of the system FingerprintManager lets the tests drive hardware detection,
        // enrolment and authentication results.
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static boolean opensNotes(LoginActivity login) {
        // getNextStartedActivity removes the intent from the queue, so a second check on the same
        // activity would see nothing.
        Intent next = shadowOf(login).getNextStartedActivity();
        return login.isFinishing() && next != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static boolean unlock(String password) {
        // Each unlock builds a new LoginActivity, so an earlier attempt leaves no state behind;
        // the looper is idled before the result is checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
        return opensNotes(login);
    }

    @Test
    public void launcherWithoutLockOpensNotes() {
        // The launcher intent is resolved through the package manager, and the first match must be
        // LoginActivity. With no lock set, that launch forwards straight to the notes.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                launch.setClassName(app, found.get(0).activityInfo.name)).setup().get();
        assertTrue(opensNotes(login));
    }

    @Test
    public void passwordUnlocksAndAWrongOneShakes() {
        // The preference stores LoginActivity.md5Hash of the password, not the password itself, so
        // the test writes the hash directly.
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("locked", true)
                .putString("passkey", LoginActivity.md5Hash("tajne")).commit();
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.input_password)).setText("spatne");
        login.findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong password keeps the activity open and shows login_wrong_pass in the coordinator
        // layout.
        assertFalse(login.isFinishing());
        assertTrue(shows(login.findViewById(R.id.myLoginCoordinatorLayout),
                app.getString(R.string.login_wrong_pass)));
        assertTrue(unlock("tajne"));
    }

    @Test
    public void securitySettingsSetAndClearThePassword() {
        SecuritySettingsActivity security = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        ((EditText) security.findViewById(R.id.new_password)).setText("heslo123");
        security.findViewById(R.id.set_password).performClick();
        // A prefix of the saved password is rejected, so the whole password has to match.
        assertFalse(unlock("heslo"));
        assertTrue(unlock("heslo123"));

        security.findViewById(R.id.clear_password).performClick();
        // After clear_password a fresh login goes straight to the notes.
        assertTrue(opensNotes(login()));
    }

    @Test
    public void fingerprintLockNeedsHardware() {
        sensor.setIsHardwareDetected(false);
        SecuritySettingsActivity security = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        SwitchCompat fingerprint = security.findViewById(R.id.fingerprint_switch);
        fingerprint.setChecked(true);
        // Without hardware, switching fingerprint on is undone and a no_fingerprint_hardware toast
        // appears. With hardware, the switch stores locked_fingerprint as true.
        assertFalse(fingerprint.isChecked());
        assertEquals(app.getString(R.string.no_fingerprint_hardware), ShadowToast.getTextOfLatestToast());

        sensor.setIsHardwareDetected(true);
        fingerprint.setChecked(true);
        assertTrue(app.getSharedPreferences("lock", Context.MODE_PRIVATE).getBoolean("locked_fingerprint", false));
    }

    @Test
    public void fingerprintUnlocks() {
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("locked_fingerprint", true).commit();
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint; the login then shows the fingerprint image and hides the
        // password panel.
        sensor.setDefaultFingerprints(1);
        LoginActivity login = login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprintImage).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.inputPanel).getVisibility());

        // A failed scan toasts and leaves the activity open; only a successful scan opens the
        // notes.
        sensor.authenticationFails();
        assertEquals(app.getString(R.string.fingerprit_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        sensor.authenticationSucceeds();
        assertEquals(app.getString(R.string.fingerprint_login_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(opensNotes(login));
    }

    @Test
    public void withoutFingerprintHardwareTheNotesOpenUnscanned() {
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("locked_fingerprint", true).commit();
        sensor.setIsHardwareDetected(false);
        LoginActivity login = login();
        assertEquals(View.GONE, login.findViewById(R.id.fingerprintImage).getVisibility());
        // The shadow throws because no authentication was ever requested, so without hardware the
        // activity skips scanning and opens the notes directly.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        assertTrue(opensNotes(login));
    }
}
