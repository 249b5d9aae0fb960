/*
 * Renders a results list in which quiz questions and native ads share one mixed list of items.
 * Each Quiz row shows its number counted among questions only, its text, the label of the user's
 * chosen option, the label of the correct option, and a green check or red cross. userAnswers is
 * keyed by question id and holds option ids, which findOptionLabel turns into labels using that
 * quiz's own options. Any item that is not a Quiz gets the ad layout, but its assets are filled
 * only when the item is a NativeAd.
 */
package com.example.brivitra.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.brivitra.data.model.Option
import com.example.brivitra.data.model.Quiz
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.skyclass.vidondavyatumbo.R

/**
 * View type for Quiz rows; every other item maps to AD_VIEW_TYPE, so the two values must stay
 * distinct.
 */
private const val TYPE_SUMMARY = 0

class QuizSummaryAdapter(
    private val summaryItems: ArrayList<Any>,
    private val userAnswers: Map<String, String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val AD_VIEW_TYPE = 1

    /**
     * Rows are classified by runtime type, so any non-Quiz object, not only a NativeAd, becomes an
     * ad row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (summaryItems[position]) {
            is Quiz -> TYPE_SUMMARY
            else -> AD_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int = summaryItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SUMMARY -> {
                val view = inflater.inflate(R.layout.list_item_quiz_summary, parent, false)
                SummaryViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.native_ad_item, parent, false)
                AdViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_SUMMARY -> {
                val summaryHolder = holder as SummaryViewHolder
                val quiz = summaryItems[position] as Quiz

                // A quiz without an id falls back to a position-based key, which finds an answer
                // only if userAnswers was filled under that same key.
                val questionId = quiz.id ?: "unknown_q_$position"
                val userAnswerId = userAnswers[questionId]
                // An unanswered question counts as wrong. So does every answer when quiz.answer is
                // null, because a non-null id never equals null.
                val isCorrect = userAnswerId != null && userAnswerId == quiz.answer

                // Calculate adjusted question number directly from summaryItems
                val adjustedNumber = (position + 1) -
                        (0 until position).count { summaryItems[it] !is Quiz }

                // For items [Quiz, Quiz, Ad, Quiz] at position 3, the result is 4 minus one
                // earlier non-Quiz item, so the row reads "3.". The count rescans all earlier
                // items on every bind.
                summaryHolder.numberText.text = "$adjustedNumber."
                summaryHolder.questionText.text = quiz.text ?: "N/A"
                // "No Answer" appears both when nothing was chosen and when the stored id matches
                // none of this quiz's options.
                summaryHolder.userAnswerText.text =
                    findOptionLabel(userAnswerId, quiz.options) ?: "No Answer"
                summaryHolder.correctAnswerText.text =
                    findOptionLabel(quiz.answer, quiz.options) ?: "N/A"

                // Set status icon
                val context = summaryHolder.itemView.context
                val statusIconView = summaryHolder.statusIcon
                if (isCorrect) {
                    statusIconView.setImageResource(R.drawable.ic_check)
                    // Icon and tint are both set on each branch so a recycled holder never keeps
                    // the previous row's state.
                    statusIconView.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            android.R.color.holo_green_dark
                        )
                    )
                } else {
                    statusIconView.setImageResource(R.drawable.ic_close)
                    statusIconView.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            android.R.color.holo_red_dark
                        )
                    )
                }
            }

            AD_VIEW_TYPE -> {
                // Ad rows whose item is not a NativeAd return here without binding any asset.
                val adData = summaryItems[position] as? NativeAd ?: return
                val adHolder = holder as AdViewHolder
                val adView = adHolder.nativeAdView

                // Register the asset views with the ad view
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)

                // Safely set assets with null checks for views
                (adView.headlineView as? TextView)?.text = adData.headline

                // Each optional asset hides its view when absent and shows it again when present,
                // so a recycled row does not keep a stale visibility.
                adView.bodyView?.also { bodyView ->
                    bodyView.visibility = if (adData.body != null) View.VISIBLE else View.GONE
                    (bodyView as? TextView)?.text = adData.body
                }

                adView.callToActionView?.also { ctaView ->
                    ctaView.visibility = if (adData.callToAction != null) View.VISIBLE else View.GONE
                    (ctaView as? Button)?.text = adData.callToAction
                }

                adView.iconView?.also { iconView ->
                    iconView.visibility = if (adData.icon != null) View.VISIBLE else View.GONE
                    (iconView as? ImageView)?.setImageDrawable(adData.icon?.drawable)
                }

                // Called last, after the asset views are registered and filled, to attach this ad
                // to the view.
                adView.setNativeAd(adData)
            }
        }
    }

    // Helper to find option label by ID
    private fun findOptionLabel(id: String?, options: List<Option>?): String? {
        // Returns null when either input is null or no option has the id; if ids repeat, the first
        // match wins.
        if (id == null || options == null) return null
        return options.find { it.id == id }?.text
    }

    inner class SummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberText: TextView = view.findViewById(R.id.summary_q_number)
        val questionText: TextView = view.findViewById(R.id.summary_q_text)
        val userAnswerText: TextView = view.findViewById(R.id.summary_user_answer)
        val correctAnswerText: TextView = view.findViewById(R.id.summary_correct_answer)
        val statusIcon: ImageView = view.findViewById(R.id.summary_status_icon)
    }

    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated native_ad_item root must itself be a NativeAdView, or this cast throws when
         * an ad row is created.
         */
        val nativeAdView: NativeAdView = view as NativeAdView
    }

}
