/*
 * Calls the WebView client's onPageStarted directly, then polls Firebase Analytics' local store
 * for a screenShown event whose screenName holds the page path.
 */
package de.drabevex.app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Alone in its class: Firebase Analytics keeps the first test's application.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenTrackingTest {

    @Test
    fun pageStartLogsScreenShown() {
        val activity = AppHost.launch().get()
        val webView = AppHost.webView(AppHost.screen(activity))
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://www.drabevex.de/some/path", null)
        assertTrue(AppHost.eventLogged(activity, "screenShown", "screenName", "/some/path"))
    }
}
