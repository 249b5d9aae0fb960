/*
 * Shows a web page in a WebView and loads a native ad into a container on the same screen.
 * onViewCreated sets up the WebView, starts the ad load, then loads the lazily computed URL.
 * FragmentAdListener receives any loaded ad, and a load failure hides the container. Pause and
 * resume are forwarded to the WebView, and onDestroyView releases the ad and then tears the
 * WebView down.
 */
package com.example.brivitra.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.skyclass.vidondavyatumbo.R

class WebViewFragment : Fragment() {

    val TAG = "WebViewFragment"

    lateinit var webView: WebView
    lateinit var nativeAdContainer: FrameLayout
    var nativeAd: NativeAd? = null

    /**
     * Computed by UrlProvider on first access, which happens at the loadUrl call in onViewCreated.
     */
    private val url: String by lazy(UrlProvider(this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.fragmentWebView)
        nativeAdContainer = view.findViewById(R.id.native_ad_container_webview)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()

        // The load is skipped when an ad is already held, and when detached, since requireContext
        // would throw.
        if (nativeAd == null && context != null) {
            Log.d(TAG, "Loading Native Ad...")
        val adLoader = AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd(FragmentAdListener(this))
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(TAG, "Native ad failed to load: ${loadAdError.message}")
                    // The failure callback can arrive after the fragment has left, so the
                    // container is only touched while the fragment is still added.
                    if (isAdded()) {
                        nativeAdContainer.visibility = View.GONE
                    }
                }
            }).build()

            adLoader.loadAd(AdRequest.Builder().build())
        }
        webView.loadUrl(url)
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView: Destroying ads and WebView to prevent leaks.")
        nativeAd?.destroy()
        nativeAd = null
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.loadUrl("about:blank")
        webView.destroy()
        super.onDestroyView()
    }

    /**
     * Pausing the WebView with the fragment stops its page activity while the fragment is not in
     * the foreground; onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }
}
