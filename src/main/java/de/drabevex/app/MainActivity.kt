/*
 * Hosts the app's navigation graph in one container and sends any deep link from its launch intent
 * or later intents to an external viewer through ACTION_VIEW. On creation it checks connectivity
 * first. Without a Wi-Fi, cellular or Ethernet network it shows a non-cancelable dialog whose
 * button finishes the activity. It then reads the deep link, installs the NavHostFragment and lets
 * IVWUtil decide whether to show a survey. Back presses go to one weakly held listener, which a
 * fragment registers while visible and removes later; with no listener, the default back handling
 * runs.
 */
package de.drabevex.app

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import androidx.navigation.fragment.NavHostFragment
import de.drabevex.app.tracking.IVWUtil
import java.lang.ref.WeakReference

class MainActivity : TrackingActivity() {

    /**
     * Held weakly so the activity does not keep a listener alive; if the referent has been
     * collected, onBackPressed falls back to the default behaviour.
     */
    private var backButtonPressedListener: WeakReference<BackButtonPressedListener>? = null
    /**
     * Recomputed from every incoming intent by determineDeepLink and null whenever that intent
     * carries no link.
     */
    private var deepLink: String? = null

    companion object {
        private const val DEEP_LINK = "deep-link"

        @JvmStatic
        fun newIntent(context: Context, deepLink: String?): Intent {
            val i = Intent(context, MainActivity::class.java)
            // A null link adds no extras, so determineDeepLink later finds nothing and no browser
            // is opened.
            if (deepLink != null) {
                val b = Bundle()
                b.putString(DEEP_LINK, deepLink)
                i.putExtras(b)
            }
            return i
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // determineDeepLink resets the field first, so a link from an earlier intent is not
        // reopened when the new intent has none.
        determineDeepLink(intent)
        if (deepLink != null) {
            openInBrowser(deepLink!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The offline dialog does not stop the rest of onCreate; setup continues underneath until
        // the user taps the button.
        doInit(savedInstanceState)
        determineDeepLink(intent)
        if (deepLink != null) {
            openInBrowser(deepLink!!)
        }
        // commitNow runs the transaction synchronously, so the navigation host exists before
        // onCreate returns.
        val navHostFragment = NavHostFragment.create(R.navigation.main)
        supportFragmentManager.beginTransaction()
            .setPrimaryNavigationFragment(navHostFragment)
            .replace(R.id.nav_host_container, navHostFragment)
            .commitNow()
        IVWUtil.showSurveyIfNeeded(this)
    }

    private fun doInit(savedInstanceState: Bundle?) {

        if (!isOnline) {
            AlertDialog.Builder(this).setMessage(R.string.network_unavailable)
                .setPositiveButton(R.string.okay_button,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            finish()
                        }
                    }).setCancelable(false).show()
        }
    }

    private fun openInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private val isOnline: Boolean
        /**
         * Check via ConnectivityManager if there is any network available
         */
        get() {
            // Stays false unless some network has one of the three listed transports, so a device
            // with no networks, or only a Bluetooth one, counts as offline.
            var result = false
            val manager =
                this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            for (network in manager.allNetworks) {
                val capabilities = manager.getNetworkCapabilities(network)
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        ) || capabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_ETHERNET
                        )
                    ) {
                        result = true
                    }
                }
            }
            return result
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onBackPressed() {
        val listener = backButtonPressedListener?.get()
        // A registered listener fully replaces the default, so it decides itself when to leave the
        // screen.
        if (listener != null) {
            listener.onBackButtonPressed()
        } else {
            super.onBackPressed()
        }
    }

    fun setBackButtonPressedListener(backButtonPressedListener: BackButtonPressedListener?) {
        // A null argument is ignored and any current listener stays registered; a non-null one
        // replaces the previous listener.
        if (backButtonPressedListener != null) {
            this.backButtonPressedListener = WeakReference(backButtonPressedListener)
        }
    }

    fun removeBackButtonPressedListener(backButtonPressedListener: BackButtonPressedListener?) {
        // Clears only when the stored referent equals the listener passed in, so a fragment that
        // pauses after another one registered does not remove the newer listener.
        if (this.backButtonPressedListener != null && this.backButtonPressedListener!!.get() != null && backButtonPressedListener != null) {
            val value = this.backButtonPressedListener!!.get()
            if (backButtonPressedListener == value) {
                this.backButtonPressedListener = null
            }
        }
    }

    /**
     * The "deep-link" extra wins over "url"; with neither, or with no extras, deepLink is null.
     */
    private fun determineDeepLink(intent: Intent?) {
        deepLink = null
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.getString(DEEP_LINK) != null) {
                deepLink = intent.extras!!.getString(DEEP_LINK)
            } else if (intent.extras!!.getString(ElternFirebaseMessagingService.FIREBASE_KEY_URL) != null) {
                deepLink = intent.extras!!.getString(ElternFirebaseMessagingService.FIREBASE_KEY_URL)
            } else {
                Log.i(javaClass.name, "No deep link found in intent!")
            }
        }
    }
}
