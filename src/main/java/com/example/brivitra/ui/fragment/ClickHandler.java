/*
 * Handles two button clicks chosen by an int code. Code 0 scores a QuizFragment's quizzes against
 * its selectedAnswers map and shows the result in a dialog. Any other code treats the fragment as
 * a QuizSummaryFragment and starts the PDF download, showing a rewarded ad first when one is
 * loaded and an activity is available.
 */
package com.example.brivitra.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.brivitra.data.model.Quiz;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ClickHandler implements View.OnClickListener {
    public final int code;
    public final Fragment fragment;

    public ClickHandler(int code, Fragment fragment) {
        this.code = code;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.code) {
            case 0:
                QuizFragment quizFragment = (QuizFragment) this.fragment;
                // selectedAnswers maps a quiz id to the answer string the user picked.
                LinkedHashMap<String, String> selectedAnswers = quizFragment.selectedAnswers;
                String message = "Submit Clicked. Checking " + selectedAnswers.size() + " answers.";
                String logTag = quizFragment.logTag;
                Log.d(logTag, message);
                Iterator<Quiz> it = quizFragment.quizzes.iterator();
                // The score counts matches over all quizzes, not over the answered ones, so
                // unanswered quizzes count as wrong.
                int score = 0;
                // count the answers that match the correct one
                while (it.hasNext()) {
                    Quiz quiz = it.next();
                    String answer = quiz.getAnswer();
                    Log.d(logTag, "Q:" + quiz.getId() + " | Correct: '" + answer + "' | User: '" + selectedAnswers.get(quiz.getId()) + '\'');
                    // A null correct answer never scores, and an unanswered quiz looks up null,
                    // which never equals a string. For example, answers "B" and "C" with picks
                    // {q1:"B", q2:"A"} score 1.
                    if (answer != null && answer.equals(selectedAnswers.get(quiz.getId()))) {
                        score++;
                    }
                }
                Log.d(logTag, "Final Score: " + score + " / " + quizFragment.quizzes.size());
                // The total is the quiz count. With the example above, the dialog text is built
                // from 1 and 2.
                int size = quizFragment.quizzes.size();
                // When isAdded() is false, the score is only logged and no dialog is built.
                if (quizFragment.isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(quizFragment.requireContext());
                    builder.setTitle("Quiz Result");
                    builder.setMessage("You scored " + score + " out of " + size);
                    // The positive button, code 0, leads to the summary. The negative button, code
                    // 1, refetches the quiz.
                    builder.setPositiveButton("See Summary", new QuizSummaryDialogListener(quizFragment, 0));
                    builder.setNegativeButton("Try Again", new QuizSummaryDialogListener(quizFragment, 1));
                    // Setting this flag to false leaves the buttons as the only way out of the
                    // result dialog.
                    builder.setCancelable(false);
                    builder.show();
                }
                return;
            default:
                QuizSummaryFragment summaryFragment = (QuizSummaryFragment) this.fragment;
                FragmentActivity activity = summaryFragment.getActivity();
                RewardedAd rewardedAd = summaryFragment.rewardedAd;
                // A missing ad or a null activity skips the ad and goes straight to the download.
                if (rewardedAd == null || (activity == null)) {
                    Log.d(summaryFragment.TAG, "Rewarded ad wasn't ready. Proceeding with download directly.");
                    Toast.makeText(summaryFragment.getContext(), "Ad not ready, starting download...", Toast.LENGTH_SHORT).show();
                    summaryFragment.requestStorageAndSavePdf();
                } else {
                    // The ad gets a content callback first, then shows with a
                    // FragmentResultCallback as reward listener. That listener starts the download
                    // once the reward is earned.
                    rewardedAd.setFullScreenContentCallback(new RewardAdDownloadCallback(summaryFragment));
                    RewardedAd rewardedAd2 = summaryFragment.rewardedAd;
                    // The field is re-read and checked again before the call to show.
                    if (rewardedAd2 != null) {
                        rewardedAd2.show(activity, new FragmentResultCallback(summaryFragment));
                    }
                }
                return;
        }
    }
}
