/*
 * Sends screen views to Firebase Analytics and switches Analytics collection for opt-out.
 * trackScreen looks up the Analytics instance through the default FirebaseApp on each call and
 * logs a screenShown event with the screen name as its parameter. If that lookup gives null, the
 * event is dropped.
 */
package de.drabevex.app.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements TrackingInterface {

    @Override
    public void trackScreen(String screenName) {
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Event and parameter names come from TrackingConstants.GTM.
        bundle.putString(TrackingConstants.GTM.SCREEN_NAME, screenName);
        firebaseAnalytics.logEvent(TrackingConstants.GTM.SCREEN_SHOWN, bundle);
    }

    private FirebaseAnalytics getFirebaseAnalytics() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            Log.w(this.getClass().getName(), "Firebase app is null!");
            return null;
        }

        return FirebaseAnalytics.getInstance(app.getApplicationContext());
    }

    @Override
    public void setOptOut(boolean optOut, Context context) {
        // Collection is enabled exactly when optOut is false.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(!optOut);
    }
}
