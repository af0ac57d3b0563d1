package de.drabevex.app

import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the app under Robolectric, its host here, and prints what the screen holds. Not part of
 * the test run: the README's start command runs it, with -Doffline and -DdeepLink=URL if wanted.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val intent = AppHost.launchIntent()
        System.getProperty("deepLink")?.let { intent.putExtra("deep-link", it) }
        val activity = AppHost.launch(intent, online = System.getProperty("offline") == null).get()
        val screen = AppHost.screen(activity)
        shadowOf(Looper.getMainLooper()).idle()
        println("WebView loaded: " + shadowOf(AppHost.webView(screen)).lastLoadedUrl)
        println("toolbar shown: " + (AppHost.toolbar(screen).visibility == View.VISIBLE))
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: " + shadowOf(it).message)
        }
        shadowOf(activity.application).nextStartedActivity?.let { println("started: ${it.action} ${it.data}") }
    }
}
