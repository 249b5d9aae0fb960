/*
 * Stores the result of loading the rewarded interstitial ad meant for leaving the screen.
 * BackButtonBackPressedCallback shows it only while this field is non-null, and otherwise lets the
 * back press go straight through.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedInterstitialExitLoadCallback(private val fragment: PostDetailFragment) : RewardedInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(e: LoadAdError) {
        Log.e(fragment.TAG, "Rewarded Interstitial Ad failed to load: ${e.message}")
        fragment.rewardedInterstitialAd = null
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        Log.d(fragment.TAG, "Rewarded Interstitial Ad loaded.")
        fragment.rewardedInterstitialAd = ad
    }
}
