package de.drabevex.app.tracking;

import android.content.Context;

/**
 * Interface for tracking handlers, abstracting the underlying
 * analytics implementation.
 */
public interface TrackingInterface {

    /**
     * Track that the user has interacted with a certain screen.
     *
     * @param screenTitle The name of the screen.
     */
    void trackScreen(String screenTitle);

    /**
     * Enables or disables the underlying analytics implementation.
     */
    void setOptOut(boolean optOut, Context context);

}
