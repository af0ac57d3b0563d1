package de.peltezo.lib.utils;

import android.util.Log;

import de.peltezo.lib.DebugMode;

/**
 * Debug messages are logged only while mode is ON; error messages always.
 */
public final class IRLogger {
	public static DebugMode mode = DebugMode.OFF;

	private IRLogger() {
	}

	public static void logDebugMessage(String tag, String message) {
		if (mode == DebugMode.ON)
			Log.d(tag, String.valueOf(message));
	}

	public static void logErrorMessage(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
