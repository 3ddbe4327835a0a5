package cz.calvilin.uninotesapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import cz.calvilin.uninotesapp.R;
import cz.calvilin.uninotesapp.activities.NoteEditActivity;
import cz.calvilin.uninotesapp.activities.ShowNoteActivity;

/**
 * Implementation of App Widget functionality of note widget.
 */
public class NoteWidget extends AppWidgetProvider {

	/**
	 * Method to update note widget
	 *
	 * @param context          context of activity
	 * @param appWidgetManager manager to currently used widget
	 * @param appWidgetId      id of currently used widget
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		String noteTitle = NoteWidgetConfigureActivity.getNoteTitle(context, appWidgetId);
		String noteText = NoteWidgetConfigureActivity.getNoteText(context, appWidgetId);
		String noteColor = NoteWidgetConfigureActivity.getNoteColor(context, appWidgetId);
		// Stored as a long and narrowed to int; it is -1 when no note was saved for this widget.
		int noteRowId = (int) NoteWidgetConfigureActivity.getNoteRowId(context, appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note_widget);
		views.setTextViewText(R.id.appwidget_caption, noteTitle);
		views.setTextViewText(R.id.appwidget_text, noteText);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse;
		// getNoteColor supplies a default when nothing is stored.
		views.setInt(R.id.note_widget, "setBackgroundColor", Color.parseColor(noteColor));
		Intent intent = new Intent(context, ShowNoteActivity.class);
		intent.putExtra(ShowNoteActivity.EXTRA_NOTE_ID, noteRowId);
		// Only this path puts the widget id on the click intent; onUpdate omits it.
		intent.putExtra(NoteEditActivity.EXTRA_WIDGET_ID, appWidgetId);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The note row id is the request code. Extras are not part of PendingIntent matching, so
		// widgets showing the same note share one PendingIntent, and FLAG_UPDATE_CURRENT gives it
		// the extras of the latest call.
		PendingIntent pending = PendingIntent.getActivity(context, noteRowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_text, pending);
		// This notifies every widget of this provider, not just appWidgetId.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, NoteWidget.class)), R.id.appwidget_text);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Removing the stored values makes later reads for these ids fall back to the getter defaults.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the preferences associated with it
		for (int appWidgetId : appWidgetIds) {
			NoteWidgetConfigureActivity.clearWidgetPrefs(context, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Enter relevant functionality for when the first widget is created
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		// Enter relevant functionality for when the last widget is disabled
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				String noteTitle = NoteWidgetConfigureActivity.getNoteTitle(context, appWidgetId);
				String noteText = NoteWidgetConfigureActivity.getNoteText(context, appWidgetId);
				String noteColor = NoteWidgetConfigureActivity.getNoteColor(context, appWidgetId);
				int noteRowId = (int) NoteWidgetConfigureActivity.getNoteRowId(context, appWidgetId);
				// Construct the RemoteViews object
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note_widget);
				views.setTextViewText(R.id.appwidget_caption, noteTitle);
				views.setTextViewText(R.id.appwidget_text, noteText);
				views.setInt(R.id.note_widget, "setBackgroundColor", Color.parseColor(noteColor));
				// Create an intent to open ShowNoteActivity on widget click
				Intent intent = new Intent(context, ShowNoteActivity.class);
				intent.putExtra(ShowNoteActivity.EXTRA_NOTE_ID, noteRowId);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				PendingIntent pending = PendingIntent.getActivity(context, noteRowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.appwidget_text, pending);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}
}
