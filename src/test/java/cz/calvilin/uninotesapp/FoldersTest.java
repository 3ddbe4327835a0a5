/*
 * Drives FoldersActivity through its list and dialog. One test opens it from MainActivity's
 * navigation drawer, adds a folder, renames it and deletes it. The other checks that a folder
 * holding a note stays, with a toast, and that the main folder at position 0 opens no dialog.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cz.calvilin.uninotesapp.activities.FoldersActivity;
import cz.calvilin.uninotesapp.activities.MainActivity;

public class FoldersTest extends AppTest {

    /**
     * The click goes through the activity's item listener; the latest dialog is returned, or null
     * when none was shown since the last reset.
     */
    private static AlertDialog clickFolder(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as the dialog's dismissal,
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createRenameAndDeleteAFolder() {
        MainActivity main = main();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_folders));
        FoldersActivity folders = next(main, FoldersActivity.class);
        ListView list = folders.findViewById(R.id.folder_list);
        ((EditText) folders.findViewById(R.id.folder_name)).setText("Práce");
        folders.findViewById(R.id.add_folder).performClick();
        assertEquals(2, list.getCount());

        AlertDialog dialog = clickFolder(list, 1);
        ((EditText) shadowOf(dialog).getView()).setText("Škola");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Škola", folderName(1));

        press(clickFolder(list, 1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, list.getCount());
        assertEquals(1, db().getAllFolders().getCount());
    }

    private String folderName(int position) {
        Cursor folders = db().getAllFolders();
        folders.moveToPosition(position);
        return folders.getString(folders.getColumnIndex("folder_name"));
    }

    @Test
    public void aFolderWithNotesAndTheMainFolderStay() {
        long work = db().createFolder("Práce");
        note("Porada", work);
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class).setup().get();
        ListView list = folders.findViewById(R.id.folder_list);
        // Position 1 is "Práce", which holds one note, so the delete is refused and the list still
        // has two rows.
        press(clickFolder(list, 1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.folder_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());

        // Reset so that the null check below proves the main-folder click opened no dialog,
        // instead of returning the earlier one.
        ShadowAlertDialog.reset();
        assertNull(clickFolder(list, 0));
        assertEquals(app.getString(R.string.folder_main_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.main_folder_name), folderName(0));
    }
}
