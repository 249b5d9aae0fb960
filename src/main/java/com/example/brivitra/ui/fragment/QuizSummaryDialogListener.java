/*
 * Handles the buttons of the quiz result dialog. Code 0 leads to the summary, showing a rewarded
 * ad first when one is loaded and getActivity() is not null. Otherwise it falls back to showing the summary
 * at once and loading a new ad. Any other code closes the dialog and refetches the quiz.
 */
package com.example.brivitra.ui.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAd;

public final class QuizSummaryDialogListener implements DialogInterface.OnClickListener {
    public final int code;
    public final QuizFragment fragment;

    public QuizSummaryDialogListener(QuizFragment quizFragment, int code) {
        this.code = code;
        this.fragment = quizFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                dialog.dismiss();
                QuizFragment quizFragment = this.fragment;
                // Both the ad and getActivity() must be non-null for the ad path. Either one missing sends
                // control to the direct summary.
                if (quizFragment.rewardedAd != null && quizFragment.getActivity() != null) {
                    RewardedAd rewardedAd = quizFragment.rewardedAd;
                    if (rewardedAd != null) {
                        // The content callback is set before showing; it is the fragment's own.
                        rewardedAd.setFullScreenContentCallback(quizFragment.summaryAdCallback);
                    }
                    RewardedAd rewardedAd2 = quizFragment.rewardedAd;
                    if (rewardedAd2 != null) {
                        rewardedAd2.show(quizFragment.requireActivity(), new QuizRewardListener(quizFragment));
                    }
                } else {
                    Toast.makeText(quizFragment.getContext(), "Ad not ready, showing summary directly.", Toast.LENGTH_SHORT).show();
                    quizFragment.showSummary();
                    // A fresh rewarded ad is requested after the summary is shown, so a later
                    // press may take the ad path.
                    quizFragment.loadRewardedAd();
                }
                return;
            default:
                dialog.dismiss();
                // Retrying always calls fetchQuizData with true.
                this.fragment.fetchQuizData(true);
                return;
        }
    }
}
