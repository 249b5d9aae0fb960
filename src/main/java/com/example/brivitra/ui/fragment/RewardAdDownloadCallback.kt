/*
 * Handles the rewarded ad's full-screen events for QuizSummaryFragment. Once the ad has shown it
 * is dropped, since a shown ad cannot be reused, and dismissal loads a fresh one. A failure to
 * show still saves the PDF.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardAdDownloadCallback(private val fragment: QuizSummaryFragment) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        Log.d(fragment.TAG, "Rewarded ad was dismissed.")
        fragment.loadRewardedAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.d(fragment.TAG, "Rewarded ad failed to show")
        fragment.rewardedAd = null
        fragment.requestStorageAndSavePdf()
    }

    override fun onAdShowedFullScreenContent() {
        Log.d(fragment.TAG, "Rewarded ad showed fullscreen content.")
        fragment.rewardedAd = null
    }
}
