/*
 * Event and parameter names for analytics calls; FirebaseTracker uses SCREEN_SHOWN and
 * SCREEN_NAME.
 */
package de.drabevex.app.tracking;

public class TrackingConstants {

    interface GTM {
        String SCREEN_SHOWN = "screenShown";
        String SCREEN_NAME = "screenName";
        String CUSTOM_EVENT = "customEvent";
        String CATEGORY = "category";
        String ACTION = "action";
        String LABEL = "label";
    }
}
