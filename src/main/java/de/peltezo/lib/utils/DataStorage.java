/*
 * Keeps the library's string values in one private SharedPreferences file; callers may pass any
 * Context, since each call looks the file up by name.
 */
package de.peltezo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's values, in a private SharedPreferences file of its own.
 */
public final class DataStorage {
	private static final String PREFERENCES_NAME = "peltezo_survey_lib";

	private DataStorage() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setValue(Context context, String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a following
		// getStringValue already sees the value.
		preferences(context).edit().putString(key, value).apply();
	}

	public static String getStringValue(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static void clearData(Context context) {
		preferences(context).edit().clear().apply();
	}
}
