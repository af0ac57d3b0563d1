package de.drabevex.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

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

    fun initFirebase() {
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

    fun toolbar(screen: WebViewFragment): Toolbar = screen.requireView().findViewById(R.id.toolbarWebView)
}
