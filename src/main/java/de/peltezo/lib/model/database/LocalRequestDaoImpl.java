/*
 * Maps LocalRequest to and from DatabaseHelper's table through Android's SQLite API, opening the
 * database from the helper on each call.
 */
package de.peltezo.lib.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import de.peltezo.lib.model.LocalRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * LocalRequestDao over DatabaseHelper's requests table.
 */
public class LocalRequestDaoImpl implements LocalRequestDao {
	private final DatabaseHelper helper;

	public LocalRequestDaoImpl(DatabaseHelper helper) {
		this.helper = helper;
	}

	@Override
	public List<LocalRequest> getAllLocalRequest() {
		List<LocalRequest> requests = new ArrayList<LocalRequest>();
		// Rows come back sorted by id ascending; an empty table gives an empty list.
		Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_NAME, null, null, null, null, null,
				DatabaseHelper.COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				// Kind is stored as the enum ordinal, so it is read back by index into values();
				// reordering RequestKind would misread stored rows, and an unknown index throws.
				requests.add(new LocalRequest(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_ID)),
						LocalRequest.RequestKind.values()[cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_KIND))],
						cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_TIMESTAMP)),
						cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_POSTPARAMS))));
			}
		} finally {
			// Closing in finally releases the cursor even when a column lookup throws.
			cursor.close();
		}
		return requests;
	}

	@Override
	public void createLocalRequest(LocalRequest request) {
		ContentValues values = new ContentValues();
		// The id is left out so the database assigns it.
		values.put(DatabaseHelper.COLUMN_KIND, request.getKind().ordinal());
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, request.getTimestamp());
		values.put(DatabaseHelper.COLUMN_POSTPARAMS, request.getPostParams());
		helper.getWritableDatabase().insert(DatabaseHelper.TABLE_NAME, null, values);
	}

	@Override
	public void deleteLocalRequest(LocalRequest request) {
		helper.getWritableDatabase().delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.COLUMN_ID + " = ?",
				new String[] { String.valueOf(request.getId()) });
	}
}
