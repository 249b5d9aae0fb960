/*
 * One object serves QuizFragment as reward listener, pull-to-refresh listener and native-ad-loaded
 * listener. All three callbacks read or change state on the same fragment: its logTag, its quiz
 * data and its nativeAds list.
 */
package com.example.brivitra.ui.fragment;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class QuizRewardListener implements OnUserEarnedRewardListener, SwipeRefreshLayout.OnRefreshListener, NativeAd.OnNativeAdLoadedListener {

    public final QuizFragment fragment;

    public QuizRewardListener(QuizFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        QuizFragment quizFragment = this.fragment;
        // The reward is only logged under the fragment's logTag. Nothing else changes state.
        Log.d(quizFragment.logTag, "User earned reward of " + rewardItem.getAmount());
    }

    @Override
    public void onRefresh() {
        // A swipe refresh always calls fetchQuizData with true.
        this.fragment.fetchQuizData(true);
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        QuizFragment quizFragment = this.fragment;
        // a detached fragment cannot show the ad, so release it
        if (!quizFragment.isAdded()) {
            // When isAdded() is false, the ad is destroyed and it is not added to nativeAds.
            nativeAd.destroy();
            return;
        }
        // Ads are appended in load order. The list keeps every ad accepted so far.
        quizFragment.nativeAds.add(nativeAd);
    }
}
