/*
 * Keeps the fragment's rewardedAd field in step with the load result for the share and download
 * buttons. On success it holds the loaded ad and on failure it is null, so callers test for null
 * before showing.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedButtonsAdLoadCallback(private val fragment: PostDetailFragment) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(e: LoadAdError) {
        Log.e(fragment.TAG, "Rewarded Ad for buttons failed to load: ${e.message}")
        fragment.rewardedAd = null
    }

    override fun onAdLoaded(ad: RewardedAd) {
        Log.d(fragment.TAG, "Rewarded Ad for buttons loaded.")
        fragment.rewardedAd = ad
    }
}
