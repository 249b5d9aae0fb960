package com.example.brivitra.ui.fragment

import android.content.DialogInterface

/**
 * Two-argument callback used around [QuizFragment].
 *
 *  - kind == 0: records the selected option for a quiz in the [QuizFragment] given as [target].
 *  - any other kind: dialog button that runs the [ConfirmListener] given as [target]
 *    and dismisses the dialog.
 */
class QuizOptionHandler(val kind: Int, val target: Any) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                // Both arguments must be non-null Strings. A second pick for the same quiz id
                // overwrites the first.
                val quizId = first as String
                val selectedOptionId = second as String
                (target as QuizFragment).selectedAnswers[quizId] = selectedOptionId
            }
            else -> {
                // The confirm action runs before the dialog is dismissed.
                val dialog = first as DialogInterface
                (target as ConfirmListener).confirm()
                dialog.dismiss()
            }
        }
    }
}
