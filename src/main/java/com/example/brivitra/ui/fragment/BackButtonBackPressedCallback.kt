/*
 * Intercepts back presses on the post detail screen so that a loaded rewarded interstitial ad is
 * shown first. With no ad loaded, it steps aside and passes the back press on.
 */
package com.example.brivitra.ui.fragment

import androidx.activity.OnBackPressedCallback

class BackButtonBackPressedCallback(private val fragment: PostDetailFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (fragment.rewardedInterstitialAd != null && fragment.activity != null) {
            fragment.rewardedInterstitialAd?.fullScreenContentCallback = BackButtonAdCallback(fragment, this)
            fragment.rewardedInterstitialAd?.show(fragment.requireActivity(), PostDetailListener(fragment, 3))
        } else {
            // It turns itself off first, since otherwise onBackPressed would call this same
            // handler again.
            isEnabled = false
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
