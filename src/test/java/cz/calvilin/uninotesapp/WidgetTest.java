/*
 * Covers the NoteWidget home-screen widget: a widget is placed through ShadowAppWidgetManager
 * before each test, and its id is used by every helper. NoteWidgetConfigureActivity lists the
 * notes and binds the picked one to the widget, which then shows the note's caption, text and
 * colour and opens ShowNoteActivity when clicked. Update and delete broadcasts are sent explicitly
 * to NoteWidget, and the tests check the per-widget title in the preferences named after the
 * widget class.
 */
package cz.calvilin.uninotesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import cz.calvilin.uninotesapp.activities.ShowNoteActivity;
import cz.calvilin.uninotesapp.widget.NoteWidget;
import cz.calvilin.uninotesapp.widget.NoteWidgetConfigureActivity;

public class WidgetTest extends AppTest {

    private ShadowAppWidgetManager home;
    private int widgetId;

    @Before
    public void placeWidget() {
        home = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the id that the configure intent, widgetText and the broadcasts all
        // use.
        widgetId = home.createWidget(NoteWidget.class, R.layout.note_widget);
    }

    private Activity configure(Intent intent) {
        return Robolectric.buildActivity(NoteWidgetConfigureActivity.class, intent).setup().get();
    }

    private String widgetText(int id) {
        // Reads from the view the shadow inflated for this widget, which reflects the latest
        // update.
        return ((TextView) home.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void hostSends(Intent intent) {
        // Setting the component makes the broadcast explicit to NoteWidget; idling runs its
        // onReceive.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, NoteWidget.class)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedNoteShowsOnTheWidgetAndOpensOnClick() {
        note("Nákup", 1);
        long id = note("Porada", 1);
        Activity configure = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        ListView notes = configure.findViewById(R.id.note_list);
        assertEquals(2, notes.getCount());
        // Picking position 1 binds the second note; the activity must return RESULT_OK with the
        // same widget id for the host to keep the widget.
        shadowOf(notes).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Porada", widgetText(R.id.appwidget_caption));
        assertEquals("text of Porada", widgetText(R.id.appwidget_text));
        assertEquals(Color.parseColor("#c8e6c9"),
                ((ColorDrawable) home.getViewFor(widgetId).getBackground()).getColor());

        // A click on the text starts ShowNoteActivity with the bound note's id as an int extra.
        home.getViewFor(widgetId).findViewById(R.id.appwidget_text).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(id, open.getIntExtra(ShowNoteActivity.EXTRA_NOTE_ID, 0));
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        assertEquals("Porada", ((TextView) show.findViewById(R.id.show_title)).getText().toString());
    }

    @Test
    public void hostBroadcastsUpdateAndDelete() {
        // The title is written straight into the widget preferences, so the update has to redraw
        // the caption from that key.
        app.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).edit()
                .putString("appwidget_noteTitle_" + widgetId, "Nový název").commit();
        hostSends(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        assertEquals("Nový název", widgetText(R.id.appwidget_caption));

        hostSends(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // The delete broadcast removes the widget's title key.
        assertFalse(app.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE)
                .contains("appwidget_noteTitle_" + widgetId));
    }

    @Test
    public void configureWithoutWidgetIdIsCancelled() {
        // Without EXTRA_APPWIDGET_ID the configure activity finishes at once with RESULT_CANCELED.
        Activity configure = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }
}
