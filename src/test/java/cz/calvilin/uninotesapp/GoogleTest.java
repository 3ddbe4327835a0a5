/*
 * Exercises the Google sign-in screens and the Drive backup under Robolectric, with
 * ShadowGoogleAuthUtil applied to every test. Before each test a DriveServer is started and its
 * rootUrl is written into the "Prefs" preferences under "driveRootUrl", so backup requests reach
 * that server; after each test the server is closed. Sign-in is simulated by taking the intent the
 * activity started for a result and answering it with an intent that carries a GoogleSignInAccount
 * rebuilt from a Parcel, then idling the main looper so the result handling runs. The tests check
 * the account shown on screen and in the drawer header, the logout and cancel toasts, the name,
 * parent and bytes of the uploaded file, and that nothing is uploaded without a network.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;

import cz.calvilin.uninotesapp.activities.BackupSelectActivity;
import cz.calvilin.uninotesapp.activities.GDriveBackupActivity;
import cz.calvilin.uninotesapp.activities.GoogleAccountActivity;
import cz.calvilin.uninotesapp.activities.MainActivity;
import standin.DriveServer;
import standin.ShadowGoogleAuthUtil;

@Config(shadows = ShadowGoogleAuthUtil.class)
public class GoogleTest extends AppTest {

    /**
     * A new server is made in driveServer and closed in stopDriveServer, so each test starts with
     * an empty file map.
     */
    private DriveServer drive;

    @Before
    public void driveServer() throws Exception {
        drive = new DriveServer();
        // commit writes synchronously, so the URL is stored before the first activity of the test
        // reads it.
        app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                .putString("driveRootUrl", drive.rootUrl()).commit();
    }

    @After
    public void stopDriveServer() {
        drive.close();
    }

    /** What Play services hands back to onActivityResult after the user picks an account. */
    private static Intent signedIn(String email, String name) {
        // The account is built by writing a SafeParcel object and reading it back through
        // GoogleSignInAccount.CREATOR. This keeps the result in the exact form the sign-in result
        // parsing reads.
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader and finishObjectHeader bracket the fields and record the object's
        // length, so createFromParcel knows where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "1234567890", false);
        SafeParcelWriter.writeString(parcel, 4, email, false);
        SafeParcelWriter.writeString(parcel, 5, name, false);
        SafeParcelWriter.writeLong(parcel, 8, Long.MAX_VALUE / 2000);
        SafeParcelWriter.writeString(parcel, 9, "obfuscated-" + email, false);
        SafeParcelWriter.writeTypedList(parcel, 10,
                Collections.singletonList(new Scope("https://www.googleapis.com/auth/drive.appdata")), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so the reader starts at the header rather than after the last written
        // field.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The account goes under the "googleSignInAccount" extra; cancelledSignInSaysSo puts a
        // Status under "googleSignInStatus" instead to report a failure.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private static void signInReturns(Activity activity, Intent result) {
        // Pops the pending startActivityForResult request so the answer is routed back with its
        // request code. If the click started no sign-in, the request is null and reading intent
        // throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // Runs the tasks that result handling posts to the main looper, so the assertions see the
        // updated views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a TextView from the first header view of the navigation drawer. The tests compare
     * app_name and menuVer there before and after logout.
     */
    private String header(int id) {
        NavigationView drawer = main().findViewById(R.id.nav_view);
        return ((TextView) drawer.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void accountIsShownKeptAndLoggedOut() {
        MainActivity main = main();
        // Reaches the account screen through the drawer's nav_google item, the same path a user
        // takes.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_google));
        GoogleAccountActivity account = next(main, GoogleAccountActivity.class);
        ((SignInButton) account.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        signInReturns(account, signedIn("jana@example.com", "Jana Nováková"));
        assertEquals("Jana Nováková", ((TextView) account.findViewById(R.id.name)).getText().toString());
        assertEquals("jana@example.com", ((TextView) account.findViewById(R.id.email)).getText().toString());

        // Once signed in, the drawer header shows the account name in the app_name view and the
        // email in the menuVer view.
        assertEquals("Jana Nováková", header(R.id.app_name));
        assertEquals("jana@example.com", header(R.id.menuVer));

        account.findViewById(R.id.logoutBtn).performClick();
        assertEquals(app.getString(R.string.ga_logout_ok), ShadowToast.getTextOfLatestToast());
        // After logout the header falls back to the app_name string.
        assertEquals(app.getString(R.string.app_name), header(R.id.app_name));
    }

    @Test
    public void cancelledSignInSaysSo() {
        GoogleAccountActivity account = Robolectric.buildActivity(GoogleAccountActivity.class).setup().get();
        ((SignInButton) account.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // A cancelled sign-in answers with a Status of SIGN_IN_CANCELLED in place of an account.
        signInReturns(account, new Intent().putExtra("googleSignInStatus",
                new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals(app.getString(R.string.ga_loggin_cancel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates a note so the database has content, then goes from BackupSelectActivity to
     * GDriveBackupActivity, turns the switch on, presses drive_backup and answers the sign-in. It
     * returns without waiting for the upload.
     */
    private GDriveBackupActivity signedInDriveBackup() {
        note("Nákup", 1);
        BackupSelectActivity select = Robolectric.buildActivity(BackupSelectActivity.class).setup().get();
        select.findViewById(R.id.select_gdrive_backup).performClick();
        GDriveBackupActivity backup = next(select, GDriveBackupActivity.class);
        ((SwitchCompat) backup.findViewById(R.id.theme_switch)).setChecked(true);
        // The switch has to make the backup button clickable first; otherwise the click below
        // would start no sign-in.
        assertTrue(backup.findViewById(R.id.drive_backup).isClickable());
        backup.findViewById(R.id.drive_backup).performClick();
        signInReturns(backup, signedIn("jana@example.com", "Jana Nováková"));
        return backup;
    }

    @Test
    public void driveBackupUploadsTheDatabase() throws Exception {
        signedInDriveBackup();
        // The upload runs off the main thread, so this polls the server at most 200 times with 50
        // ms pauses, about 10 s in all, until a file arrives.
        for (int wait = 0; wait < 200 && drive.files().isEmpty(); wait++) Thread.sleep(50);
        // Delivers any main-thread callbacks that the finished upload posted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, drive.files().size());
        DriveServer.DriveFile file = drive.files().values().iterator().next();
        // The backup is expected as a single file named "data" in appDataFolder whose bytes equal
        // the local database file "data".
        assertEquals("data", file.name);
        assertEquals(Collections.singletonList("appDataFolder"), file.parents);
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("data").toPath()), file.content);

        // A freshly built activity still shows the switch on and the button clickable, so the
        // choice is persisted and not held only in the first instance.
        GDriveBackupActivity again = Robolectric.buildActivity(GDriveBackupActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.theme_switch)).isChecked());
        assertTrue(again.findViewById(R.id.drive_backup).isClickable());
    }

    @Test
    public void driveBackupWithoutNetworkUploadsNothing() throws Exception {
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GDriveBackupActivity backup = signedInDriveBackup();
        assertTrue(shows(backup.findViewById(R.id.myGdBackupCoordinatorLayout),
                app.getString(R.string.error_no_internet)));
        // A fixed 500 ms wait gives a background upload time to reach the server if one had
        // started, before the server is checked for emptiness.
        Thread.sleep(500);
        assertTrue(drive.files().isEmpty());
    }
}
