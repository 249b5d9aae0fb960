/*
 * Serves QuizSummaryFragment as reward listener, permission result callback and native-ad-loaded
 * listener. An earned reward starts the storage-and-PDF flow, and the permission result decides
 * whether generatePdf runs. A loaded native ad is kept in nativeAd and takes the place of the
 * AD_PLACEHOLDER_OBJECT item in displayItems, so the list shows it.
 */
package com.example.brivitra.ui.fragment;

import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;

public final class FragmentResultCallback implements ActivityResultCallback, NativeAd.OnNativeAdLoadedListener, OnUserEarnedRewardListener {

    public final QuizSummaryFragment fragment;

    public FragmentResultCallback(QuizSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        String tag = this.fragment.TAG;
        String type = rewardItem.getType();
        Log.d(tag, "User earned the reward! Type: " + type + ", Amount: " + rewardItem.getAmount());
        // This runs after every earned reward.
        this.fragment.requestStorageAndSavePdf();
    }

    @Override
    public void onActivityResult(Object result) {
        // The result object is unboxed as a Boolean. Any other type would fail the cast.
        boolean granted = ((Boolean) result).booleanValue();
        QuizSummaryFragment quizSummaryFragment = this.fragment;
        if (granted) {
            quizSummaryFragment.generatePdf();
        } else {
            Toast.makeText(quizSummaryFragment.getContext(), "Permission denied. Cannot save PDF.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        QuizSummaryFragment quizSummaryFragment = this.fragment;
        // When isAdded() is false, the ad is destroyed, and neither nativeAd nor the list changes.
        if (!quizSummaryFragment.isAdded()) {
            nativeAd.destroy();
            return;
        }
        // The ad is stored before the lookup, so nativeAd is set even when no placeholder is
        // found.
        quizSummaryFragment.nativeAd = nativeAd;
        // replace the placeholder item with the loaded ad
        ArrayList displayItems = quizSummaryFragment.displayItems;
        // indexOf finds only the first placeholder by equals. For example, [q1, placeholder, q2]
        // gives index 1, which becomes the ad.
        int index = displayItems.indexOf(quizSummaryFragment.AD_PLACEHOLDER_OBJECT);
        if (index != -1) {
            displayItems.set(index, nativeAd);
            RecyclerView.Adapter adapter = quizSummaryFragment.adapter;
            if (adapter != null) {
                // Only the replaced position is passed to the adapter. A null adapter leaves the
                // list updated without calling notifyItemChanged.
                adapter.notifyItemChanged(index);
            }
        }
    }
}
