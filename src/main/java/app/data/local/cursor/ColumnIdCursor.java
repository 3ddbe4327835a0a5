package app.data.local.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper whose "_id" column reads another column, so that adapters over tables without
 * an "_id" key (folders use "_folder_id") give that key as their item ids.
 */
public class ColumnIdCursor extends CursorWrapper {

	private final int idColumn;

	public ColumnIdCursor(Cursor cursor, String idColumnName) {
		super(cursor);
		idColumn = cursor.getColumnIndexOrThrow(idColumnName);
	}

	@Override
	public int getColumnIndex(String columnName) {
		return "_id".equals(columnName) ? idColumn : super.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		return "_id".equals(columnName) ? idColumn : super.getColumnIndexOrThrow(columnName);
	}
}
