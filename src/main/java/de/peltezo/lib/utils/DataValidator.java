package de.peltezo.lib.utils;

import android.content.Context;

public final class DataValidator {
	/**
	 * DataStorage key of the time, in milliseconds, until which the user is locked.
	 */
	public static final String LOCKED_UNTIL = "lockedUntil";
	/**
	 * How long an answered invitation locks the user: 30 days.
	 */
	public static final long LOCK_PERIOD = 30L * 24 * 60 * 60 * 1000;

	private DataValidator() {
	}

	public static boolean isUserCurrentlyLocked(Context context) {
		String lockedUntil = DataStorage.getStringValue(context, LOCKED_UNTIL);
		return lockedUntil != null && Long.parseLong(lockedUntil) > System.currentTimeMillis();
	}
}
