/*
 * Runs once at process start to bring up app-wide services. The preference store is set first
 * because the consent reads and writes elsewhere need it; then crash reporting, the session hook
 * and the IOM setup follow.
 */
package de.drabevex.app;

import android.app.Application;

import de.drabevex.app.dsgvo.AppCenterManager;
import de.drabevex.app.dsgvo.shared_preferences.DsgvoSharedPreferences;
import de.drabevex.app.tracking.IOMManager;
import de.drabevex.app.tracking.IVWUtil;

public class ElternApplication extends Application {

    public static String OfferIdentifier;
    
    @Override
    public void onCreate() {
        super.onCreate();
        DsgvoSharedPreferences.initSharedPreferences(this);
        AppCenterManager.init(this);
        IVWUtil.startSession(this);
        IOMManager.INSTANCE.setup();
    }

}
