package de.drabevex.app.tracking;

import android.app.Activity;
import android.content.Context;

// IVW tracking is not active, so these methods do nothing.
public class IVWUtil {

    public static void startSession(Context context) { }

    public static void showSurveyIfNeeded(Activity activity) { }

    /**
     * Still called by TrackingHandler on every consent change.
     */
    static void setOptOut(boolean optOut, Context context) { }
}
