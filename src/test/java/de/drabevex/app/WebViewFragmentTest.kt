/*
 * Checks the WebView screen's link routing and page chrome on a freshly launched activity. Site
 * links load in place, a foreign sign-in opens the browser, and forum and shop links push a new
 * screen with toolbar and Up arrow, which Back and Up unwind. Progress, HTTP authentication and
 * the options menu are driven through the clients directly.
 */
package de.drabevex.app

import android.content.Intent
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {
    /**
     * JUnit builds a new instance per test, so each test launches its own activity and start
     * screen.
     */
    private val activity = AppHost.launch().get()
    private val start = AppHost.screen(activity)
    private val webView = AppHost.webView(start)
    private val client = shadowOf(webView).webViewClient

    private fun click(url: String, view: WebView = webView) = AppHost.click(view, url)

    @Test
    fun linksOpenScreensBrowserOrInPlace() {
        // False lets the WebView load the link itself; true means the fragment handled it.
        assertFalse(click("https://www.drabevex.de/artikel"))
        assertTrue(click("https://accounts.google.com/signin"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.application).nextStartedActivity.action)

        assertTrue(click("https://www.drabevex.de/foren/x"))
        val pushed = AppHost.screen(activity)
        assertNotSame(start, pushed)
        assertEquals("https://www.drabevex.de/foren/x", shadowOf(AppHost.webView(pushed)).lastLoadedUrl)
        assertEquals(View.VISIBLE, AppHost.toolbar(pushed).visibility)
        // Up is shown through the DISPLAY_HOME_AS_UP bit of the action bar's options.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // Another link of the same partner loads in place.
        assertFalse(click("https://www.drabevex.de/foren/y", AppHost.webView(pushed)))

        // Back walks the WebView history first, then pops the screen.
        shadowOf(AppHost.webView(pushed)).setCanGoBack(true)
        activity.onBackPressed()
        // With history to go back to, Back steps the WebView once and the pushed screen stays.
        assertEquals(1, shadowOf(AppHost.webView(pushed)).goBackInvocations)
        shadowOf(AppHost.webView(pushed)).setCanGoBack(false)
        activity.onBackPressed()
        // Without history, Back pops the screen and the start screen is primary again.
        assertSame(start, AppHost.screen(activity))

        // Up pops a pushed screen.
        click("https://shop.drabevex.de/")
        AppHost.screen(activity).onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertSame(start, AppHost.screen(activity))
    }

    @Test
    fun pageChrome() {
        val bar = start.requireView().findViewById<ProgressBar>(R.id.progressBar)
        val chrome = shadowOf(webView).webChromeClient
        // Partial progress shows the bar; 100 hides it and resets it to 0 for the next page.
        chrome.onProgressChanged(webView, 42)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(42, bar.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, bar.progress)

        var credentials: String? = null
        // The handler captures what proceed receives, showing that the client answers the
        // challenge with the expected user and password.
        client.onReceivedHttpAuthRequest(webView, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) {
                credentials = "$username:$password"
            }
        }, "www.drabevex.de", "realm")
        assertEquals("HTTP_AUTH_USER:HTTP_AUTH_PASSWORD", credentials)

        assertTrue(activity.onCreateOptionsMenu(PopupMenu(activity, webView).menu))
    }
}
