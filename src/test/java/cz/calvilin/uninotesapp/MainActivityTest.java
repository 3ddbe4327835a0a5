/*
 * Covers MainActivity's note list: the empty-state layout, row contents, drag reordering and fling
 * deletion in DragSortListView, search, sorting by title, the kept folder filter, the show_fab
 * setting, the rate prompt and finishing while locked. Most tests seed notes and folders through
 * db() and note(...), build the activity and compare the listed titles. Where a change is only
 * applied on resume, the tests keep an ActivityController and pause and resume that same instance.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import cz.calvilin.uninotesapp.activities.MainActivity;
import cz.calvilin.uninotesapp.activities.SettingsActivity;

public class MainActivityTest extends AppTest {

    private static MenuItem menuItem(MainActivity main, int id) {
        // Menu items are looked up in the toolbar's menu and then passed to onOptionsItemSelected.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void listsNotesWithTitleDateFolderAndColour() {
        MainActivity empty = main();
        // With no notes, the noNotesLayout placeholder is visible; it is gone once notes exist.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noNotesLayout).getVisibility());

        long work = db().createFolder("Práce");
        note("Nákup", 1);
        note("Porada", work);
        MainActivity main = main();
        assertEquals(View.GONE, main.findViewById(R.id.noNotesLayout).getVisibility());
        assertEquals(Arrays.asList("Nákup", "Porada"), titles(main));
        DragSortListView list = main.findViewById(R.id.item_list);
        // Builds the row for position 1 straight from the input adapter, without laying out the
        // list.
        View row = list.getInputAdapter().getView(1, null, list);
        assertEquals("Porada", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("16.12.2026 10:00", ((TextView) row.findViewById(R.id.date_row)).getText().toString());
        assertEquals("Práce", ((TextView) row.findViewById(R.id.folder_name_row)).getText().toString());
        // The card background is compared as a colour int parsed from the same literal the note is
        // expected to carry.
        assertEquals(Color.parseColor("#c8e6c9"),
                ((ColorDrawable) row.findViewById(R.id.card_view).getBackground()).getColor());
    }

    @Test
    public void analyticsStartsWithTheNotes() {
        assertNotNull(FirebaseAnalytics.getInstance(main()));
    }

    @Test
    public void dragStoresTheOrderAndFlingDeletes() {
        note("A", 1);
        note("B", 1);
        note("C", 1);
        // The controller is kept so pause and resume act on the same activity whose list is
        // checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DragSortListView list = controller.get().findViewById(R.id.item_list);
        assertTrue(list.isDragEnabled());
        // Moving item 0 to position 2 turns A,B,C into B,C,A; after pause and resume that order is
        // read back, so it was stored.
        list.moveItem(0, 2);
        controller.pause().resume();
        assertEquals(Arrays.asList("B", "C", "A"), titles(controller.get()));

        // Removing position 0 drops B from B,C,A, leaving C,A. The removal is posted, so the
        // looper is idled before pausing and counting two notes.
        list.removeItem(0);
        ShadowLooper.idleMainLooper();
        controller.pause();
        assertEquals(2, db().getNoteCount());
        assertEquals(Arrays.asList("C", "A"), titles(main()));
    }

    @Test
    public void searchShowsOnlyHits() {
        note("Nákup", 1);
        note("Porada", 1);
        MainActivity main = main();
        MenuItem search = menuItem(main, R.id.menu_search);
        main.onOptionsItemSelected(search);
        SearchView searchView = (SearchView) search.getActionView();
        // "ákup" matches inside "Nákup", so the search is not prefix-only; "nic" matches nothing
        // and leaves an empty list.
        searchView.setQuery("ákup", true);
        assertEquals(Collections.singletonList("Nákup"), titles(main));
        searchView.setQuery("nic", true);
        assertEquals(Collections.emptyList(), titles(main));
    }

    @Test
    public void sortByTitleFlipsEachTapWithinTheChosenFolder() {
        long work = db().createFolder("Práce");
        note("b", 1);
        note("c", work);
        note("a", work);
        MainActivity main = main();
        MenuItem sort = menuItem(main, R.id.menu_sort_by_name);
        // Each tap flips the order: the first gives a,b,c and the second c,b,a.
        main.onOptionsItemSelected(sort);
        assertEquals(Arrays.asList("a", "b", "c"), titles(main));
        main.onOptionsItemSelected(sort);
        assertEquals(Arrays.asList("c", "b", "a"), titles(main));

        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(1);
        ShadowLooper.idleMainLooper();
        main.onOptionsItemSelected(sort);
        assertEquals(Arrays.asList("a", "c"), titles(main));
    }

    @Test
    public void folderFilterIsKeptForTheNextStart() {
        long work = db().createFolder("Práce");
        note("Nákup", 1);
        note("Porada", work);
        MainActivity main = main();
        Spinner spinner = main.findViewById(R.id.spinner2);
        // The spinner's item id at position 1 is the folder id, which ties the position to the
        // folder created above.
        assertEquals(work, spinner.getItemIdAtPosition(1));
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Porada"), titles(main));

        // Built with only create and start, the new activity already restores the saved selection
        // 1 and filters to it. Choosing position 0 shows every note.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().start().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals(Collections.singletonList("Porada"), titles(again));
        ((Spinner) again.findViewById(R.id.spinner2)).setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Nákup", "Porada"), titles(again));
    }

    @Test
    public void showFabSettingHidesTheButtonOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Reaches the settings through the drawer's nav_settings item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_settings));
        SettingsActivity settings = next(main, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        ((SwitchPreference) fragment.findPreference("show_fab")).setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_fab", true));
        // The preference is written at once, but the button keeps its visibility until the
        // activity resumes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void ratePromptAppearsAtTheTwentiethLaunchUntilStopped() {
        // Nineteen launches are made with create and destroy, and none of them shows a dialog;
        // main() is the twentieth and shows the rate prompt.
        for (int launch = 1; launch < 20; launch++) {
            Robolectric.buildActivity(MainActivity.class).create().destroy();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.RateAppTitle), shadowOf(prompt).getTitle().toString());
        assertEquals(app.getString(R.string.RateAppMessage), shadowOf(prompt).getMessage().toString());
        assertEquals(app.getString(R.string.RateAppCancelButton),
                prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Pressing the positive button stops the prompt, so after the dialog record is reset the
        // next launch shows none.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.reset();
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** What a phone tells the app: only its own task, on top, and its own process's importance. */
    private void otherAppInFront(boolean otherApp) {
        // The top task is always MainActivity; only the process importance changes, CACHED for
        // another app in front and FOREGROUND otherwise.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        process.importance = otherApp ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager phone = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        phone.setTasks(Collections.singletonList(task));
        phone.setProcesses(Collections.singletonList(process));
    }

    @Test
    public void leavingWithALockOnFinishesTheNotes() {
        // Three cases: no lock in the background, lock in the foreground, lock in the background.
        // Only the last finishes on pause, so both the lock and leaving the app are needed.
        otherAppInFront(true);
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        open.pause();
        assertFalse(open.get().isFinishing());

        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("locked", true).commit();
        otherAppInFront(false);
        ActivityController<MainActivity> own = Robolectric.buildActivity(MainActivity.class).setup();
        own.pause();
        assertFalse(own.get().isFinishing());

        otherAppInFront(true);
        ActivityController<MainActivity> locked = Robolectric.buildActivity(MainActivity.class).setup();
        locked.pause();
        assertTrue(locked.get().isFinishing());
    }
}
