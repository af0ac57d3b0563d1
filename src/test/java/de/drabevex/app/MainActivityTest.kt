/*
 * Each test launches MainActivity through AppHost on a fresh Robolectric application and checks
 * one behavior. It covers the start page URL with campaign parameters, the hidden toolbar and the
 * extended user agent, and the offline dialog that finishes the activity. It also covers deep
 * links handed to the browser both at launch and on new intents, and the IOMB session that
 * tracking consent creates and deletes, observed through its log tag.
 */
package de.drabevex.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import de.drabevex.app.dsgvo.shared_preferences.DsgvoSharedPreferences
import de.drabevex.app.tracking.IOMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startLoadsBaseUrlWithToolbarHidden() {
        val activity = AppHost.launch().get()
        val screen = AppHost.screen(activity)
        val webView = AppHost.webView(screen)
        assertEquals("https://www.drabevex.de/?utm_source=elternapp_android&utm_medium=home&utm_campaign=elternapp",
            shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, AppHost.toolbar(screen).visibility)
        // Only the suffix is checked, so the rest of the user agent may vary.
        assertTrue(webView.settings.userAgentString.endsWith(" ElternApp ElternAppVersion/1.2.5"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun offlineShowsDialogWhoseButtonFinishes() {
        // Offline means AppHost removes all networks before the activity starts.
        val activity = AppHost.launch(online = false).get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.network_unavailable), shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs what the click queued on the main looper before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkOpensBrowserAtLaunchAndOnNewIntent() {
        val controller = AppHost.launch(MainActivity.newIntent(AppHost.app, "https://www.drabevex.de/a"))
        // nextStartedActivity removes the intent it returns, so each later call sees the next one
        // started.
        val started = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.drabevex.de/a", started.dataString)

        // "url" counts when "deep-link" is missing; with both, "deep-link" wins.
        controller.newIntent(Intent().putExtra("url", "https://www.drabevex.de/b"))
        assertEquals("https://www.drabevex.de/b", shadowOf(AppHost.app).nextStartedActivity.dataString)
        controller.newIntent(Intent().putExtra("url", "https://x.de/").putExtra("deep-link", "https://www.drabevex.de/c"))
        assertEquals("https://www.drabevex.de/c", shadowOf(AppHost.app).nextStartedActivity.dataString)
    }

    @Test
    fun iomSessionFollowsConsent() {
        // ElternApplication.onCreate ran with the default consent.
        assertEquals(listOf("created IOMB session for YOUR_OFFER_IDENTIFIER"), iomLog())
        // Each switch logs one entry: opting out deletes the session, and opting back in creates a
        // new one.
        IOMManager.setOptOut(true)
        IOMManager.setOptOut(false)
        assertEquals(listOf("created IOMB session for YOUR_OFFER_IDENTIFIER", "deleted IOMB session",
            "created IOMB session for YOUR_OFFER_IDENTIFIER"), iomLog())

        DsgvoSharedPreferences.setTrackingAllowed(false)
        IOMManager.setOptOut(true)
        // setup adds no created entry once consent is withdrawn, so the last entry stays the
        // deletion.
        IOMManager.setup()
        assertEquals("deleted IOMB session", iomLog().last())
    }

    /**
     * Messages logged under the IOMB tag, oldest first.
     */
    private fun iomLog() = ShadowLog.getLogsForTag("IOMB").map { it.msg }
}
