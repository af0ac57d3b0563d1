package de.drabevex.app.dsgvo.manager;

import android.util.Log;

import de.drabevex.app.dsgvo.shared_preferences.DsgvoSharedPreferences;

/**
 * Both methods read or write DsgvoSharedPreferences, so initSharedPreferences must already have
 * run; ElternApplication calls it in onCreate.
 */
public class DsgvoManager implements DsgvoManagerInterface {

    /**
     * Returns whether the user has allowed tracking.
     *
     * @return true if the user has allowed tracking, false otherwise.
     */
    @Override
    public boolean userHasAllowedTracking() {
        return DsgvoSharedPreferences.isTrackingAllowed();
    }

    /**
     * Stores whether the user has allowed tracking.
     *
     * @param userHasAllowedTracking true if tracking is allowed
     */
    @Override
    public void setUserHasAllowedTracking(boolean userHasAllowedTracking) {
        Log.i(this.getClass().getName(), "Setting tracking permission to " + (userHasAllowedTracking ? "true" : "false"));
        DsgvoSharedPreferences.setTrackingAllowed(userHasAllowedTracking);
    }

}
