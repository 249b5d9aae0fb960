/*
 * Wraps a QuizFragment refetch as a Function0, passing a stored boolean to fetchQuizData and
 * returning Unit.INSTANCE. The int code selects a branch, but every code makes the same call.
 */
package com.example.brivitra.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class QuizToggleAction implements Function0 {
    public final int code;
    public final QuizFragment fragment;
    public final boolean flag;

    public QuizToggleAction(QuizFragment quizFragment, boolean flag, int code) {
        this.code = code;
        this.fragment = quizFragment;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        QuizFragment quizFragment = this.fragment;
        switch (this.code) {
            case 0:
                // The flag goes through unchanged, for example fetchQuizData(false) when built
                // with false.
                quizFragment.fetchQuizData(flag);
                return Unit.INSTANCE;
            default:
                quizFragment.fetchQuizData(flag);
                return Unit.INSTANCE;
        }
    }
}
