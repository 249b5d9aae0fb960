/*
 * Each loaded native ad is added to the fragment's list and counted on a shared counter, and when
 * the count reaches exactly five the fragment is told, with the stored flag passed along.
 */
package com.example.brivitra.ui.fragment

import com.google.android.gms.ads.nativead.NativeAd

import kotlin.jvm.internal.Ref

class CategoryAdLoadListener(
    private val fragment: CategoryFragment,
    private val counter: Ref.IntRef,
    private val flag: Boolean
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        fragment.nativeAds.add(ad)
        counter.element++
        // Hand over once all requested native ads have arrived
        if (counter.element == 5) {
            fragment.onNativeAdsLoaded(flag)
        }
    }
}
