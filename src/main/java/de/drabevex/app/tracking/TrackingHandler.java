/*
 * Acts as the central tracking facade. It forwards screen views to a Firebase tracker and passes
 * each opt-out change on to Firebase, IVW, IOM and App Center crash reporting. The constructor
 * also registers the push channel and applies the stored consent at once, so
 * DsgvoSharedPreferences must already be initialized.
 */
package de.drabevex.app.tracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import de.drabevex.app.ElternFirebaseMessagingService;
import de.drabevex.app.dsgvo.AppCenterManager;
import de.drabevex.app.dsgvo.manager.DsgvoManagerFactory;

public class TrackingHandler implements TrackingInterface {

    private TrackingInterface mMainTracker;

    public TrackingHandler(Application application) {
        // Create channels for push notification
        ElternFirebaseMessagingService.createChannels(application);
        mMainTracker = new FirebaseTracker();
        // Stored consent true gives optOut false; with nothing stored, the default of true means
        // tracking starts enabled.
        setOptOut(!DsgvoManagerFactory.getOrCreateDsgvoManager().userHasAllowedTracking(), application);
    }

    @Override
    public void trackScreen(String screenTitle) {
        mMainTracker.trackScreen(screenTitle);
    }

    @Override
    public void setOptOut(boolean optOut, Context context) {
        if (optOut) {
            Log.i(this.getClass().getName(), "Opting out of tracking.");
        } else {
            Log.i(this.getClass().getName(), "Opting into tracking.");
        }

        mMainTracker.setOptOut(optOut, context);
        IVWUtil.setOptOut(optOut, context);
        IOMManager.INSTANCE.setOptOut(optOut);
        // Crash reporting follows the same consent and is enabled when not opted out.
        AppCenterManager.setEnabled(!optOut);
    }

}
