/*
 * Shows a web page in a WebView: by default base_url with fixed campaign parameters, or the URL
 * given in the fragment arguments. Link navigation is intercepted. Opt-in and opt-out URLs go to
 * TrackingUtil, Google account pages go to the external browser, and URLs containing a listed site
 * fragment open in a new instance of this fragment that carries that fragment as urlContext and
 * shows a toolbar. Every page start reports its path to TrackingHandler. While resumed, the
 * fragment is MainActivity's back listener, so back walks the WebView history before popping the
 * navigation stack.
 */
package de.drabevex.app

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import de.drabevex.app.tracking.TrackingHandler
import de.drabevex.app.tracking.TrackingUtil
import java.net.MalformedURLException
import java.net.URL

class WebViewFragment : Fragment(), BackButtonPressedListener {

    companion object {
        private const val URL_KEY = "url"
        private const val URL_CONTEXT_KEY = "urlContext"

        /**
         * Matched as a substring anywhere in the URL, not as a host; the first match in list order
         * becomes the new screen's urlContext.
         */
        private val EXTERNAL_LINKS = listOf(
            "drabevex.de/club",
            "drabevex.de/foren",
            "drabevex.de/meinung",
            "drabevex.de/vergleich",
            "shop.drabevex.de",
            "urbia.de",
            "vorname.com"
        )
    }

    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    /**
     * Assigned in onCreate, which runs before onViewCreated loads it.
     */
    private lateinit var url: String
    /**
     * Non-null only when the arguments carry urlContext, as openInNewScreen sets it; it decides
     * toolbar visibility and which external link the request variant leaves in place.
     */
    private var urlContext: String? = null
    private lateinit var trackingHandler: TrackingHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A URL argument replaces this whole string, so the campaign parameters apply only to the
        // default page.
        var url = resources.getString(R.string.base_url) + "?utm_source=elternapp_android&utm_medium=home&utm_campaign=elternapp"
        arguments?.let {
            val argsUrl = it.getString(URL_KEY)
            if (argsUrl != null) {
                url = argsUrl
            }
        }
        this.url = url
        this.urlContext = arguments?.getString(URL_CONTEXT_KEY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_webview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before setupWebClient installs the callbacks that use it.
        trackingHandler = TrackingHandler(requireActivity().application)
        progressBar = view.findViewById(R.id.progressBar)
        webView = view.findViewById(R.id.fragment_webview_content)
        val toolbar: Toolbar = view.findViewById(R.id.toolbarWebView)
        // Only screens opened with a context show the toolbar.
        if (urlContext == null) {
            toolbar.visibility = View.GONE
        } else {
            toolbar.visibility = View.VISIBLE
            setupToolbar(toolbar, urlContext != null)
        }


        // Cookies get blocked for webviews - you need to enable Third-Party-Cookies
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled per WebView instance, so a missing view simply skips
        // this.
        webView?.let { CookieManager.getInstance().setAcceptThirdPartyCookies(it, true) }
        CookieManager.getInstance().setCookie("https://wwww.test.de", "TestValue")
        CookieManager.getInstance().flush()

        // Every new view gets JavaScript, the user agent and both clients; on recreation the
        // saved history is restored instead of loading the URL.
        if (context != null) {
            webView?.settings?.javaScriptEnabled = true
            val userAgent = webView?.settings?.userAgentString
            // Result: the default agent, then the user_agent string, then app_version
            // formatted with the version name, separated by spaces.
            webView?.settings?.userAgentString = "$userAgent ${resources.getString(R.string.user_agent)} ${
                String.format(getString(R.string.app_version), BuildConfig.VERSION_NAME)
            }"
            setupWebClient()
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    val bar = progressBar
                    if (bar != null) {
                        // Progress 0 and 100 hide and reset the bar, so it disappears once loading
                        // finishes; a value such as 45 shows the bar at 45.
                        if (newProgress < 1 || newProgress > 99) {
                            bar.isVisible = false
                            bar.progress = 0
                        } else {
                            bar.isVisible = true
                            bar.progress = newProgress
                        }
                    }
                }
            }
            if (savedInstanceState == null) {
                webView?.loadUrl(url)
            } else {
                webView?.restoreState(savedInstanceState)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on resume and removed on pause, so only the fragment on screen receives back
        // presses; nothing happens if the host is not a MainActivity.
        mainActivity?.setBackButtonPressedListener(this)
        // Reloads on every resume, including the first display right after loadUrl or
        // restoreState.
        webView?.reload()
    }

    override fun onPause() {
        super.onPause()
        mainActivity?.removeBackButtonPressedListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView history into the same bundle that onViewCreated restores from.
        webView?.saveState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The back stack is popped and the superclass result is still returned, so the item is not
        // reported as consumed here.
        if (item.itemId == android.R.id.home) {
            findNavController().popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackButtonPressed() {
        // Back first steps through the page history and leaves the screen only when there is
        // nothing left to go back to.
        if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            findNavController().popBackStack()
        }
    }

    private fun isAdsUrl(url: String): Boolean {
        // todo Bekannte Ads URLs
        return false
    }

    private fun openInBrowser(view: WebView, url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // Stops a load the WebView may already have begun for the URL handed to the browser.
        view.stopLoading()
    }

    private fun openInNewScreen(url: String, context: String) {
        // Navigating to R.id.webViewFragment stacks a new instance of this fragment with these
        // arguments.
        val bundle = bundleOf(URL_KEY to url, URL_CONTEXT_KEY to context)
        findNavController().navigate(R.id.webViewFragment, bundle)
    }

    private fun setupWebClient() {
        webView?.webViewClient = object : WebViewClient() {

            private fun isAdsClick(view: WebView, url: String): Boolean {
                val isAds = isAdsUrl(url)
                if (!isAds) {
                    // No ads clearly no click
                    return false
                }
                return view.hitTestResult.type > WebView.HitTestResult.UNKNOWN_TYPE
            }

            // Checks run in order and the first match wins; returning true means the app handled
            // the URL, and false lets the WebView load it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (TrackingUtil.isOptInOptOutUrl(url)) {
                    TrackingUtil.handleOptInOptOutUrl(url, trackingHandler, requireContext(), view)
                    return true
                }
                // Google account pages leave the app and open in the external browser.
                if (isAdsClick(view, url) || url.startsWith("https://accounts.google.com/")) {
                    openInBrowser(view, url)
                    return true
                }
                if (EXTERNAL_LINKS.any { url.contains(it) }) {
                    // first repeats the predicate that any just matched, so it returns that same
                    // list entry.
                    openInNewScreen(url, EXTERNAL_LINKS.first { url.contains(it) })
                    return true
                }
                return false
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // With a missing URL or a fragment no longer attached, false lets the WebView load
                // the URL normally.
                val url = request.url?.toString() ?: return false
                val ctx = context ?: return false
                if (TrackingUtil.isOptInOptOutUrl(url)) {
                    TrackingUtil.handleOptInOptOutUrl(url, trackingHandler, ctx, view)
                    return true
                }
                if (isAdsClick(view, url) || url.startsWith("https://accounts.google.com/")) {
                    openInBrowser(view, url)
                    return true
                }
                // Skips the entry equal to this screen's own context, so inside the "urbia.de"
                // screen, urbia links stay in the same WebView, while a "vorname.com" link still
                // opens another screen.
                val externalLink = EXTERNAL_LINKS.firstOrNull { url.contains(it) && it != urlContext }
                if (externalLink != null) {
                    openInNewScreen(url, externalLink)
                    return true
                }
                return false
            }

            override fun onLoadResource(view: WebView, url: String) {
                if (isAdsClick(view, url)) {
                    openInBrowser(view, url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                try {
                    val path = URL(url).path
                    if (path != null) {
                        trackingHandler.trackScreen(path)
                    }
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
                handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD")
            }
        }
    }
}
