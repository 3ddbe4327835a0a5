package cz.calvilin.uninotesapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import cz.calvilin.uninotesapp.R;

import app.database.NotesDatabase;

/**
 * The configuration screen for the {@link NoteWidget NoteWidget} AppWidget.
 */
public class NoteWidgetConfigureActivity extends AppCompatActivity {

	/**
	 * Stays invalid unless the launching intent carries EXTRA_APPWIDGET_ID; onCreate finishes the
	 * activity in that case.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ListView noteList;
	private NotesDatabase database;
	private Toolbar toolbar;

	/**
	 * Every key is a prefix plus the widget id in one shared preferences file, so widgets never
	 * overwrite each other's values.
	 */
	static void clearWidgetPrefs(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).edit();
		prefs.remove("appwidget_" + appWidgetId);
		prefs.remove("appwidget_noteTitle_" + appWidgetId);
		prefs.remove("appwidget_noteText_" + appWidgetId);
		prefs.remove("appwidget_noteColor_" + appWidgetId);
		prefs.remove("appwidget_noteRowId_" + appWidgetId);
		// apply() updates the in-memory values at once and writes to disk later.
		prefs.apply();
	}

	private void populateNoteList() {
		Cursor cursor = database.getAllNotes();
		// The cursor is tied to this activity's lifecycle.
		startManagingCursor(cursor);
		// Each row binds only the "title" column to R.id.text1.
		SimpleCursorAdapter notes =
				new SimpleCursorAdapter(this, R.layout.note_widget_row, cursor, new String[]{
						"title"}, new int[]{R.id.text1});
		noteList.setAdapter(notes);
		noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Cursor noteRow = (Cursor) parent.getItemAtPosition(position);
				final Context context = NoteWidgetConfigureActivity.this;
				// The query joins folders, but folders names its key _folder_id, so "_id" here is
				// the note id.
				long noteRowId = noteRow.getLong(noteRow.getColumnIndex("_id"));
				String noteTitle = noteRow.getString(noteRow.getColumnIndex("title"));
				String noteText = noteRow.getString(noteRow.getColumnIndex("body"));
				String noteColor = noteRow.getString(noteRow.getColumnIndex("color"));
				// When a note is clicked, save it in our prefs and return that they clicked OK.
				saveWidgetPrefs(context, appWidgetId, noteTitle, noteText, noteColor, noteRowId);
				// It is the responsibility of the configuration activity to update the app widget
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				NoteWidget.updateWidget(context, appWidgetManager, appWidgetId);
				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// RESULT_OK with the same widget id tells the host to keep the widget; any other
				// exit leaves RESULT_CANCELED from onCreate.
				setResult(RESULT_OK, resultValue);
				finish();
			}
		});
	}

	static String getNoteColor(Context context, int appWidgetId) {
		String noteColor = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).getString("appwidget_noteColor_" + appWidgetId, null);
		if (noteColor != null) {
			return noteColor;
		} else {
			// Default background colour for a widget with no stored colour.
			return "#f7f4b4";
		}
	}

	// Read the note row id from the SharedPreferences object for this widget.
	// If there is no preference saved, return -1
	static long getNoteRowId(Context context, int appWidgetId) {
		// Returns -1 when nothing is stored; both branches yield the stored value or -1.
		long noteRowId = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).getLong("appwidget_noteRowId_" + appWidgetId, -1L);
		if (noteRowId != -1L) {
			return noteRowId;
		} else {
			return -1L;
		}
	}

	static String getNoteText(Context context, int appWidgetId) {
		String noteText = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).getString("appwidget_noteText_" + appWidgetId, null);
		if (noteText != null) {
			return noteText;
		} else {
			// Missing text, and the missing title below, show an error string instead of null.
			// This happens before configuration or after clearWidgetPrefs.
			return context.getString(R.string.error_loading_widget);
		}
	}

	static String getNoteTitle(Context context, int appWidgetId) {
		String noteTitle = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).getString("appwidget_noteTitle_" + appWidgetId, null);
		if (noteTitle != null) {
			return noteTitle;
		} else {
			return context.getString(R.string.error_loading_widget);
		}
	}

	static void saveWidgetPrefs(Context context, int appWidgetId, String noteTitle, String noteText, String noteColor, long noteRowId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("cz.calvilin.uninotesapp.widget.NoteWidget", Context.MODE_PRIVATE).edit();
		prefs.putString("appwidget_noteTitle_" + appWidgetId, noteTitle);
		prefs.putString("appwidget_noteText_" + appWidgetId, noteText);
		prefs.putString("appwidget_noteColor_" + appWidgetId, noteColor);
		prefs.putLong("appwidget_noteRowId_" + appWidgetId, noteRowId);
		// Because apply() updates memory immediately, an updateWidget call right after this sees
		// the new values.
		prefs.apply();
	}

	private void setupActionBar() {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Showing the Up arrow in the action bar
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.note_widget_configure);
		toolbar = findViewById(R.id.toolbar);
		setTitle(getString(R.string.select_note_for_widget));
		setSupportActionBar(toolbar);
		setupActionBar();
		noteList = findViewById(R.id.note_list);
		// Shared singleton; openDatabase sets the static handle that the note queries use.
		database = NotesDatabase.getInstance(getBaseContext());
		database.openDatabase();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId =
					extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If this activity was started with an intent without an app widget ID, finish with an error.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Finishing here keeps the RESULT_CANCELED set above, so the host drops the widget.
			finish();
			return;
		}
		populateNoteList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// action bar "Up" action
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
