/*
 * Serves PostDetailFragment through three unrelated callbacks. It binds a loaded native ad into
 * the fragment's nativeAdContainer, starts PDF saving once storage permission is granted, and
 * reacts to an earned reward. The native ad path matches the one in FragmentAdListener, replacing
 * and destroying whatever ad the fragment's nativeAd field held. Only the reward callback reads
 * the constructor's kind: an instance built with kind 2 resumes the fragment's pending action,
 * while instances with other kinds just log.
 */
package com.example.brivitra.ui.fragment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.skyclass.vidondavyatumbo.R

/**
 * Native ad, storage permission and reward listener for [PostDetailFragment].
 *
 * For rewards, [kind] == 2 runs the pending action; any other kind belongs to the exit ad.
 */
class PostDetailListener(
    val fragment: PostDetailFragment,
    val kind: Int
) : NativeAd.OnNativeAdLoadedListener,
    ActivityResultCallback<Boolean>,
    OnUserEarnedRewardListener {

    // region NativeAd.OnNativeAdLoadedListener

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // A detached fragment cannot inflate or show the ad, so the ad is released at once instead
        // of being stored.
        if (!fragment.isAdded) {
            nativeAd.destroy()
            return
        }

        // The earlier ad is destroyed before the field is overwritten, leaving the fragment with
        // one live ad.
        fragment.nativeAd?.destroy()
        fragment.nativeAd = nativeAd

        if (!fragment.isAdded) {
            nativeAd.destroy()
            return
        }

        val layoutInflater = fragment.layoutInflater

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
            // A missing body or call to action keeps its space as INVISIBLE, while a missing icon
            // is removed from the layout with GONE.
            bodyView.visibility = if (nativeAd.body != null) View.VISIBLE else View.INVISIBLE
            (bodyView as? TextView)?.text = nativeAd.body
        }
        val callToActionView: View? = nativeAdView.callToActionView
        if (callToActionView != null) {
            callToActionView.visibility = if (nativeAd.callToAction != null) View.VISIBLE else View.INVISIBLE
            (callToActionView as? Button)?.text = nativeAd.callToAction
        }
        val iconView: View? = nativeAdView.iconView
        if (iconView != null) {
            iconView.visibility = if (nativeAd.icon != null) View.VISIBLE else View.GONE
            (iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)
        }

        nativeAdView.setNativeAd(nativeAd)

        // Clearing the container first replaces any earlier ad view instead of stacking a second
        // one.
        fragment.nativeAdContainer.removeAllViews()
        fragment.nativeAdContainer.addView(nativeAdView)
        fragment.nativeAdContainer.visibility = View.VISIBLE
    }

    // endregion

    // region ActivityResultCallback<Boolean>

    override fun onActivityResult(isGranted: Boolean) {
        // saveAsPdf runs only on a grant; a denial just shows a toast and does not ask again.
        if (isGranted) {
            Log.d(fragment.TAG, "Storage permission granted, proceeding with PDF download.")
            // The fragment's saveAsPdf is reached here only after the permission request returns
            // true.
            fragment.saveAsPdf()
        } else {
            Toast.makeText(fragment.context, "Permission denied. Cannot save PDF.", Toast.LENGTH_LONG).show()
        }
    }

    // endregion

    // region OnUserEarnedRewardListener

    override fun onUserEarnedReward(reward: RewardItem) {
        val tag = fragment.TAG
        // Only kind 2 calls proceedWithAction; every other kind logs the reward amount and does
        // nothing else.
        if (kind == 2) {
            Log.d(tag, "User earned reward of ${reward.amount}. Executing pending action.")
            fragment.proceedWithAction()
        } else {
            Log.d(tag, "User earned reward from exit ad: ${reward.amount}")
        }
    }

    // endregion
}
