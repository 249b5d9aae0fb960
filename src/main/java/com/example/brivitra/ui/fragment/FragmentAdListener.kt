/*
 * Routes two unrelated callbacks into the fragment it was built with, casting the stored Fragment
 * to the type each callback needs. A pull-to-refresh gesture becomes a reload of the
 * CategoryFragment's items, chosen by its content type. A loaded native ad is bound into an
 * inflated NativeAdView and shown in the WebViewFragment's container. The WebViewFragment's
 * nativeAd field is shared state: each new ad destroys and replaces the one held before.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.skyclass.vidondavyatumbo.R

/**
 * Listener shared by two hosts: [CategoryFragment] uses it for pull-to-refresh and
 * [WebViewFragment] for showing a loaded native ad. The [fragment] must be of the
 * type that matches the callback being invoked.
 */
class FragmentAdListener(val fragment: Fragment) :
    SwipeRefreshLayout.OnRefreshListener,
    NativeAd.OnNativeAdLoadedListener {

    // region SwipeRefreshLayout.OnRefreshListener

    override fun onRefresh() {
        // The cast throws ClassCastException if this listener was built for any other fragment
        // type.
        val category = fragment as CategoryFragment
        val contentType = category.contentType
        // Dispatch on the content type's position in its enum
        when (contentType.ordinal) {
            1, 3 -> category.refreshItems(true)
            // Ordinals 1 and 3 call refreshItems(true) and ordinals 2 and 4 call loadItems(true).
            // Every other ordinal, such as 0, only stops the refresh spinner so that it does not
            // keep spinning.
            2, 4 -> category.loadItems(true)
            else -> category.swipeRefreshLayout.isRefreshing = false
        }
    }

    // endregion

    // region NativeAd.OnNativeAdLoadedListener

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val webViewFragment = fragment as WebViewFragment
        if (!fragment.isAdded) {
            nativeAd.destroy()
            return
        }
        // The earlier ad is destroyed before the field is overwritten, so the fragment keeps at
        // most one live ad.
        webViewFragment.nativeAd?.destroy()
        webViewFragment.nativeAd = nativeAd

        if (!webViewFragment.isAdded || webViewFragment.context == null) {
            nativeAd.destroy()
            return
        }
        val layoutInflater = webViewFragment.layoutInflater

        // The view is inflated with no parent and only joins the layout when it is added to
        // nativeAdContainer below.
        val nativeAdView = layoutInflater
            .inflate(R.layout.native_ad_item, null) as NativeAdView

        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)

        val headlineView = nativeAdView.headlineView
        if (headlineView != null) (headlineView as? TextView)?.text = nativeAd.headline

        val bodyView = nativeAdView.bodyView
        if (bodyView != null) {
            bodyView.visibility = if (nativeAd.body != null) View.VISIBLE else View.INVISIBLE
            (bodyView as? TextView)?.text = nativeAd.body
        }
        val callToActionView = nativeAdView.callToActionView
        if (callToActionView != null) {
            callToActionView.visibility = if (nativeAd.callToAction != null) View.VISIBLE else View.INVISIBLE
            (callToActionView as? Button)?.text = nativeAd.callToAction
        }
        val iconView = nativeAdView.iconView
        if (iconView != null) {
            iconView.visibility = if (nativeAd.icon != null) View.VISIBLE else View.GONE
            (iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)
        }

        // Binding happens after the asset views are registered and filled, so the SDK receives the
        // finished view.
        nativeAdView.setNativeAd(nativeAd)

        webViewFragment.nativeAdContainer.removeAllViews()
        webViewFragment.nativeAdContainer.addView(nativeAdView)
        webViewFragment.nativeAdContainer.visibility = View.VISIBLE
        Log.d(webViewFragment.TAG, "Native ad displayed successfully.")
    }

    // endregion
}
