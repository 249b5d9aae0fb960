/*
 * Shows a RecyclerView list that mixes quiz questions and native ads, with each question's options
 * built as radio buttons during binding. submitList replaces both the items and the map from
 * question id to chosen option id, then redraws every row. getItemViewType picks the row type by
 * item class, and onCreateViewHolder and onBindViewHolder use that type. After a saved answer is
 * restored, a checked-change listener built from this adapter and the question id is attached.
 */
package com.example.brivitra.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.brivitra.data.model.Quiz
import com.example.brivitra.ui.fragment.QuizOptionHandler
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skyclass.vidondavyatumbo.R

class QuizAdapter(val listener: QuizOptionHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Maps question id to chosen option id and is read on each bind to restore the checked button.
     */
    var selectedAnswers = mapOf<String, String>()
    /**
     * Each element must be a Quiz or a NativeAd, or getItemViewType throws.
     */
    var items = emptyList<Any>()

    /**
     * No diffing is done, so every row rebinds and picks up the new answer map even when the quiz
     * list is unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newQuizzes: List<Any>, userAnswers: Map<String, String>) {
        this.items = newQuizzes
        this.selectedAnswers = userAnswers
        notifyDataSetChanged()
    }

    /**
     * Returns 0 for a Quiz and 1 for a NativeAd; onCreateViewHolder accepts exactly these two
     * values.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is Quiz -> QuizViewHolder.TYPE_QUIZ
            is NativeAd -> 1
            else -> throw IllegalArgumentException("Invalid data type at position $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            QuizViewHolder.TYPE_QUIZ -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_quiz, parent, false)
                QuizViewHolder(view)
            }
            1 -> { // Ad ViewType
                val adViewGroup: NativeAdView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.native_ad_item, parent, false) as NativeAdView
                AdViewHolder(adViewGroup)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Dispatches on holder class, and the item cast always matches because both come from
     * getItemViewType for this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is QuizViewHolder -> {
                val quiz = items[position] as Quiz
                holder.questionText.text = quiz.text
                // Option buttons are rebuilt on every bind, because a recycled holder still holds
                // the previous question's buttons and checked state. The previous row's listener is
                // dropped first, so clearing and checking below record nothing under its question.
                holder.optionsGroup.setOnCheckedChangeListener(null)
                holder.optionsGroup.removeAllViews()

                holder.optionsGroup.clearCheck()
                val questionId = quiz.id
                // A quiz without an id gets no options and no listener, so its group stays empty.
                if (questionId != null) {
                    val selectedOptionId = selectedAnswers[questionId]
                    // -1 means no option matched the saved answer.
                    var checkedRadioButtonId = -1

                    // Check if options are not null before iterating
                    quiz.options?.forEach { option ->
                        val optionId = option.id
                        // Options without an id are skipped and never shown.
                        if (optionId != null) {
                            val radioButton = MaterialRadioButton(holder.itemView.context).apply {
                                // A generated id lets RadioGroup.check target the button, while
                                // the tag keeps the option's own id.
                                id = View.generateViewId()
                                text = option.text
                                tag = optionId
                            }
                            // For example, with the answers {"q1" to "b"} and options a, b and c,
                            // only b's button id is recorded.
                            if (optionId == selectedOptionId) {
                                checkedRadioButtonId = radioButton.id
                            }
                            holder.optionsGroup.addView(radioButton)
                        }
                    }
                    // This runs before the listener is attached, so restoring a saved answer
                    // reports nothing.
                    if (checkedRadioButtonId != -1) {
                        holder.optionsGroup.check(checkedRadioButtonId)
                    }
                    holder.optionsGroup.setOnCheckedChangeListener(OptionCheckedListener(this, questionId))
                }
            }
            is AdViewHolder -> {
                // Ad rows hold the NativeAd object itself, so no index into a separate ad list is
                // needed.
                val nativeAd = items[position] as NativeAd
                val adView: NativeAdView = holder.adView

                // Set other ad assets.
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)

                (adView.headlineView as? TextView)?.text = nativeAd.headline

                (adView.bodyView as? TextView)?.text = nativeAd.body
                (adView.callToActionView as? Button)?.text = nativeAd.callToAction

                val icon = nativeAd.icon
                (adView.iconView as? ImageView)?.setImageDrawable(icon?.drawable)

                // These assets aren't guaranteed to be in every NativeAd, so it's important to
                // check before trying to display them.
                adView.bodyView?.visibility = if (nativeAd.body.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // isNullOrEmpty also hides empty strings, and INVISIBLE keeps the view's space in
                // the layout.
                adView.callToActionView?.visibility = if (nativeAd.callToAction.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // GONE, unlike INVISIBLE above, frees the icon's space when there is no icon.
                adView.iconView?.visibility = if (nativeAd.icon == null) View.GONE else View.VISIBLE

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(nativeAd)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    private class QuizViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionText: TextView = view.findViewById(R.id.quiz_question_text)
        val optionsGroup: RadioGroup = view.findViewById(R.id.quiz_options_group)
        companion object {
            const val TYPE_QUIZ = 0
        }
    }

    private class AdViewHolder(val adView: NativeAdView) : RecyclerView.ViewHolder(adView)

    /**
     * Empty companion object with no members.
     */
    companion object

}
