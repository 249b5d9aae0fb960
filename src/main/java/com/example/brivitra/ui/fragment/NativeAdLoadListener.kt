/*
 * Logs native ad load failures and hides the fragment's native ad container so the layout keeps no
 * empty slot.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class NativeAdLoadListener(private val fragment: PostDetailFragment) : AdListener() {
    override fun onAdFailedToLoad(e: LoadAdError) {
        Log.e(fragment.TAG, "Native ad failed to load: ${e.message}")
        // Load callbacks can arrive after the fragment is detached, so the view is touched only
        // while the fragment is added.
        if (fragment.isAdded) {
            fragment.nativeAdContainer.visibility = View.GONE
        }
    }
}
