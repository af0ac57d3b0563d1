/*
 * Recognizes the consent URLs a WebView page navigates to and acts on them. A getter URL makes the
 * page receive the current consent via JavaScript. The opt-in or opt-out URL stores the new
 * consent and pushes it to every tracker through TrackingHandler.
 */
package de.drabevex.app.tracking;

import android.content.Context;
import android.webkit.WebView;

import de.drabevex.app.BuildConfig;
import de.drabevex.app.dsgvo.manager.DsgvoManagerFactory;

public class TrackingUtil {

    private static final String OPT_IN_GETTER = "getoptinstatus";

    /**
     * The two configured URLs must match exactly, but the getter only needs to appear as a
     * substring anywhere in the URL.
     */
    public static boolean isOptInOptOutUrl(String urlString) {
        return urlString.equals(BuildConfig.OPT_IN_URL)
                || urlString.equals(BuildConfig.OPT_OUT_URL)
                || urlString.contains(OPT_IN_GETTER);
    }

    public static void handleOptInOptOutUrl(String urlString, TrackingHandler trackingHandler, Context context, WebView webview) {
        if (urlString.contains(OPT_IN_GETTER)) {
            injectOptInStatus(webview);
        } else {
            // The opt-out URL does not contain the opt-in URL, so it stores false; the opt-in URL
            // stores true.
            DsgvoManagerFactory.getOrCreateDsgvoManager().setUserHasAllowedTracking(urlString.contains(BuildConfig.OPT_IN_URL));
            // Re-reads the stored value instead of reusing the argument, so the trackers receive
            // what was actually persisted.
            trackingHandler.setOptOut(!DsgvoManagerFactory.getOrCreateDsgvoManager().userHasAllowedTracking(), context);

        }
    }

    private static void injectOptInStatus(WebView webview) {
        if (DsgvoManagerFactory.getOrCreateDsgvoManager().userHasAllowedTracking()) {
            // Calls setOptInStatus on the page's g_tracking object; the callback is null, so any
            // return value is ignored.
            webview.evaluateJavascript("g_tracking.setOptInStatus(true);", null);
        } else {
            webview.evaluateJavascript("g_tracking.setOptInStatus(false);", null);
        }
    }

}
