/*
 * Keeps the tracking consent as one boolean in the app's default shared preferences. The store is
 * held in a static field that initSharedPreferences must set before either accessor is called.
 */
package de.drabevex.app.dsgvo.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Handles access to the DSGVO shared preferences.
 */
public class DsgvoSharedPreferences {

    private static final String KEY_TRACKING_ALLOWED = "dsgvo-tracking-allowed";

    /**
     * Tracking is allowed until the user opts out.
     */
    private static final boolean TRACKING_ALLOWED_DEFAULT_VALUE = true;

    /**
     * Null until initSharedPreferences runs, so an earlier call to either accessor throws a
     * NullPointerException.
     */
    private static SharedPreferences sSharedPreferences;

    private DsgvoSharedPreferences() {
    }

    public static void initSharedPreferences(Context context) {
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isTrackingAllowed() {
        // With no stored value this returns true, so a fresh install counts as consenting.
        return sSharedPreferences.getBoolean(KEY_TRACKING_ALLOWED, TRACKING_ALLOWED_DEFAULT_VALUE);
    }

    public static void setTrackingAllowed(boolean signalCanBeSent) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate read sees the new flag.
        sSharedPreferences.edit().putBoolean(KEY_TRACKING_ALLOWED, signalCanBeSent).apply();
    }
}
