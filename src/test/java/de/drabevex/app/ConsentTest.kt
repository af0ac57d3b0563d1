/*
 * Drives the consent links through the WebView client and checks that the trackers follow. Opting
 * out must clear the stored consent, stop Firebase Analytics collection and App Center crash
 * reporting, and delete the IOMB session; opting in restores each. After each switch, the status
 * query link must make the page run the status JavaScript with the new value.
 */
package de.drabevex.app

import de.drabevex.app.dsgvo.shared_preferences.DsgvoSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Alone in its class: Firebase Analytics and App Center keep the first test's application.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    @Test
    fun consentUrlsSwitchTrackingAndAnswerThePage() {
        val activity = AppHost.launch().get()
        val webView = AppHost.webView(AppHost.screen(activity))
        // True means the client consumed the URL instead of letting the WebView load it.
        assertTrue(AppHost.click(webView, BuildConfig.OPT_OUT_URL))
        assertFalse(DsgvoSharedPreferences.isTrackingAllowed())
        assertTrue(AppHost.analyticsCollectionIs(activity, false))
        assertFalse(AppHost.crashesEnabled())
        assertEquals("deleted IOMB session", ShadowLog.getLogsForTag("IOMB").last().msg)
        assertTrue(AppHost.click(webView, "https://www.drabevex.de/?getoptinstatus"))
        assertEquals("g_tracking.setOptInStatus(false);", shadowOf(webView).lastEvaluatedJavascript)

        assertTrue(AppHost.click(webView, BuildConfig.OPT_IN_URL))
        assertTrue(DsgvoSharedPreferences.isTrackingAllowed())
        assertTrue(AppHost.analyticsCollectionIs(activity, true))
        assertTrue(AppHost.crashesEnabled())
        assertTrue(ShadowLog.getLogsForTag("IOMB").last().msg.startsWith("created"))
        // Its return value goes unchecked here; only the evaluated script is compared.
        AppHost.click(webView, "https://www.drabevex.de/?getoptinstatus")
        assertEquals("g_tracking.setOptInStatus(true);", shadowOf(webView).lastEvaluatedJavascript)
    }
}
