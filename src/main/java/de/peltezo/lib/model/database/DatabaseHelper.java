/*
 * Opens the SQLite file holding the requests table, which queues measure points that failed to
 * send. Each row has an autoincrement id, an integer kind, an integer timestamp and the post
 * params as text. initHelper hands out one shared instance, created on the first call.
 */
package de.peltezo.lib.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper for SQLite database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "requests";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_KIND = "kind";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_POSTPARAMS = "postParams";
	private static final String DATABASE_NAME = "peltezo_survey_lib.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper helper = null;

	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_KIND + " integer not null, " + COLUMN_TIMESTAMP + " integer not null, " + COLUMN_POSTPARAMS + " text not null);";

	/**
	 * The context from the first call is kept, and contexts passed to later calls are ignored.
	 */
	public static DatabaseHelper initHelper(final Context context) {
		if (helper == null)
			helper = new DatabaseHelper(context);

		return helper;
	}

	private DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * SQLiteOpenHelper calls this only when DATABASE_VERSION exceeds the version stored in the
	 * database file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
}
