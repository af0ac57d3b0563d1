package de.drabevex.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.provider.FirebaseInitProvider
import com.microsoft.appcenter.crashes.Crashes
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.Executors

/**
 * The host's part under Robolectric, as Android does it on a device: the network, the manifest's
 * Firebase init provider and the launcher intent.
 */
object AppHost {
    val app: ElternApplication get() = RuntimeEnvironment.getApplication() as ElternApplication

    /** A Wi-Fi network when online, else none. */
    fun connect(online: Boolean) {
        val manager = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        manager.clearAllNetworks()
        if (online) {
            val network = ShadowNetwork.newInstance(1)
            manager.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            manager.setNetworkCapabilities(network, capabilities)
        }
    }

    /**
     * Grants the manifest's normal permissions, as installing does, then creates the Firebase init
     * provider, as Android does at start.
     */
    fun initFirebase() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
    }

    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun launch(intent: Intent = launchIntent(), online: Boolean = true): ActivityController<MainActivity> {
        connect(online)
        initFirebase()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The screen on top of the navigation stack. */
    fun screen(activity: MainActivity): WebViewFragment {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as WebViewFragment
    }

    fun webView(screen: WebViewFragment): WebView = screen.requireView().findViewById(R.id.fragment_webview_content)

    /** App Center's answer, read off the main thread as App Center needs. */
    fun crashesEnabled(): Boolean = Executors.newSingleThreadExecutor().submit<Boolean> { Crashes.isEnabled().get() }.get()

    /** Whether the check holds within 10 s, for work on Firebase Analytics' worker thread. */
    private fun within10s(check: () -> Boolean): Boolean {
        repeat(100) {
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    /** Whether Firebase Analytics stores the collection switch as expected. */
    fun analyticsCollectionIs(context: Context, expected: Boolean): Boolean {
        val prefs = context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE)
        return within10s { prefs.getBoolean("measurement_enabled_from_api", !expected) == expected }
    }

    /** Whether Firebase Analytics queued an event holding all these texts in its local store. */
    fun eventLogged(context: Context, vararg texts: String): Boolean {
        val file = context.getDatabasePath("google_app_measurement_local.db")
        return within10s {
            file.exists() && SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT entry FROM messages WHERE type = 0", null).use { c ->
                    generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.UTF_8) else null }
                        .any { event -> texts.all { event.contains(it) } }
                }
            }
        }
    }

    /** A link the user follows in the page, as the WebView hands it to its client. */
    fun click(view: WebView, url: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    fun toolbar(screen: WebViewFragment): Toolbar = screen.requireView().findViewById(R.id.toolbarWebView)
}
