/*
 * Starts App Center with crash reporting when a secret is configured, and lets the consent logic
 * switch crash reporting on or off.
 */
package de.drabevex.app.dsgvo;

import android.app.Application;

import com.google.common.base.Strings;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import de.drabevex.app.BuildConfig;

public class AppCenterManager {

    public static void init(Application application) {
        // An empty or null secret means App Center is never started.
        if (Strings.isNullOrEmpty(BuildConfig.APP_CENTER_SECRET)) {
            return;
        }

        AppCenter.start(application, BuildConfig.APP_CENTER_SECRET,
                Crashes.class);
    }

    public static void setEnabled(boolean enable) {
        Crashes.setEnabled(enable);
    }
}
