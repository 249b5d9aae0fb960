/*
 * Handles the end of the rewarded ad tied to the share and download buttons, which are re-enabled
 * whichever way the ad ends.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedActionAdCallback(private val fragment: PostDetailFragment) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d(fragment.TAG, "Ad dismissed. Re-enabling buttons and pre-loading next ad.")
        fragment.shareButton.isEnabled = true
        fragment.downloadButton.isEnabled = true
        // A rewarded ad is shown once, so the used one is dropped and a fresh load is started for
        // the next button press.
        fragment.rewardedAd = null
        fragment.loadRewardedAdForButtons()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.e(fragment.TAG, "Rewarded Ad failed to show: ${adError.message}")
        fragment.shareButton.isEnabled = true
        fragment.downloadButton.isEnabled = true
        // When the ad cannot be shown, the requested action goes ahead anyway instead of being
        // withheld.
        fragment.proceedWithAction()
    }
}
