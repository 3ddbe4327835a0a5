/*
 * Exercises local backup through the UI. A note is backed up from LocalBackupActivity, reached via
 * BackupSelectActivity, and the backup file's name and bytes are checked against the database file
 * "data". The note is then deleted and restored. A second test checks the no-backup toast both for
 * a missing folder and for a plain file in its place.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cz.calvilin.uninotesapp.activities.BackupSelectActivity;
import cz.calvilin.uninotesapp.activities.LocalBackupActivity;

public class BackupTest extends AppTest {

    @Before
    public void storage() {
        // Granted before each test so the backup screen can write to external storage; these tests
        // don't cover the path without permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void backupAndRestoreBringBackADeletedNote() throws Exception {
        long id = note("Nákup", 1);
        BackupSelectActivity select = Robolectric.buildActivity(BackupSelectActivity.class).setup().get();
        select.findViewById(R.id.select_local_backup).performClick();
        LocalBackupActivity backup = next(select, LocalBackupActivity.class);
        backup.findViewById(R.id.local_backup).performClick();
        assertEquals(app.getString(R.string.back_created), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "UniNotesBackup").listFiles();
        assertEquals(1, saved.length);
        // The name must be eight digits, a dash, four digits and ".bck"; the byte comparison below
        // shows the backup is a plain copy of the database file.
        assertTrue(saved[0].getName().matches("\\d{8}-\\d{4}\\.bck"));
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("data").toPath()),
                Files.readAllBytes(saved[0].toPath()));

        db().deleteNote(id);
        assertEquals(0, db().getNoteCount());
        backup.findViewById(R.id.local_restore).performClick();
        // Restore shows a dialog listing backups; clicking item 0 picks the only one, made above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.restore_succesful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getNoteCount());
    }

    @Test
    public void restoreWithoutBackupSaysSo() throws Exception {
        LocalBackupActivity backup = Robolectric.buildActivity(LocalBackupActivity.class).setup().get();
        backup.findViewById(R.id.local_restore).performClick();
        assertEquals(app.getString(R.string.no_bck_found), ShadowToast.getTextOfLatestToast());

        // A backup folder that can't be listed
        ShadowToast.reset();
        // A plain file where the folder should be makes listFiles return null; restore must still
        // show the same toast rather than fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "UniNotesBackup").createNewFile());
        backup.findViewById(R.id.local_restore).performClick();
        assertEquals(app.getString(R.string.no_bck_found), ShadowToast.getTextOfLatestToast());
    }
}
