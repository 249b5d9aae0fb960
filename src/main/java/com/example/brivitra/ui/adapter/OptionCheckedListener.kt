/*
 * Forwards a radio-group selection to the quiz adapter's listener as this question's id plus the
 * chosen button's String tag, ignoring cleared checks and buttons without a String tag.
 */
package com.example.brivitra.ui.adapter

import android.widget.RadioButton
import android.widget.RadioGroup

class OptionCheckedListener(
        private val quizAdapter: QuizAdapter,
        private val questionId: String
) : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // RadioGroup reports -1 when the check is cleared, so there is no button to look
                // up.
                if (checkedId != -1) {
                        val radioButton = group.findViewById<RadioButton>(checkedId)
                        (radioButton.tag as? String)?.let { selectedOptionId ->
                                quizAdapter.listener(questionId, selectedOptionId)
                        }
                }
        }
}
