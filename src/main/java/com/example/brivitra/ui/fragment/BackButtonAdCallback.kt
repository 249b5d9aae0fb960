/*
 * Finishes a back press that was held back for a rewarded interstitial ad. Once the ad closes, or
 * fails to show, it replays that back press through the activity's dispatcher.
 */
package com.example.brivitra.ui.fragment

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class BackButtonAdCallback(
    private val fragment: PostDetailFragment,
    private val backPressedCallback: BackButtonBackPressedCallback
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Clearing the ad makes the back handler take its no-ad branch later, so the same ad is
        // not shown twice.
        fragment.rewardedInterstitialAd = null
        fragment.finishAfterAd()
        // This is disabled before re-dispatching so the replayed press reaches the next handler
        // instead of this ad flow.
        backPressedCallback.isEnabled = false
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        backPressedCallback.isEnabled = false
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
