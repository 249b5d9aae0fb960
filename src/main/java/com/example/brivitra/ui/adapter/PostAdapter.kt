package com.example.brivitra.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.brivitra.data.model.Post
import com.example.brivitra.ui.fragment.SelectionHandler
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.skyclass.vidondavyatumbo.R
import java.util.ArrayList

/**
 * Every non-Post item in the list is an ad slot. The nth slot shows preloadedAds[n], so ad order
 * in this list fixes which ad appears where.
 */
class PostAdapter(
    private val preloadedAds: ArrayList<NativeAd>,
    val listener: SelectionHandler
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = emptyList<Any>()
    /**
     * Must stay different from PostViewHolder.TYPE_POST (0), or ads would be inflated as posts.
     */
    private val adViewType = 1

    fun submitList(list: List<Any>) {
        // The diff must be computed against the old items before they are replaced. Dispatching
        // after the assignment makes getItemCount report the new size while RecyclerView applies
        // the updates.
        val diffCallback = PostDiffCallback(items, list)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items = list
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a Post is treated as an ad, whatever its type.
        return when (items[position]) {
            is Post -> PostViewHolder.TYPE_POST
            else -> adViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == PostViewHolder.TYPE_POST) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_post, parent, false)
            PostViewHolder(view)
        } else {
            // The layout's root must be a NativeAdView, or this cast throws ClassCastException.
            val adViewGroup: NativeAdView = LayoutInflater.from(parent.context)
                .inflate(R.layout.native_ad_item, parent, false) as NativeAdView
            AdViewHolder(adViewGroup)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == PostViewHolder.TYPE_POST) {
            val postHolder = holder as PostViewHolder
            val post = items[position] as Post
            // uppercase() uses root-locale rules, so titles convert the same on every device
            // language.
            postHolder.title.text = post.jina?.uppercase() ?: "No Title"
            // The empty string clears a date left behind by a recycled row.
            postHolder.date.text = post.tarehe ?: ""
            Glide.with(postHolder.itemView.context)
                .load(post.picha)
                .centerCrop()
                .into(postHolder.image)
            // Set the click listener on the entire view.
            // We pass the 'post' object itself, not just the ID.
            postHolder.itemView.setOnClickListener(TagClickListener(this, post, 0))
        } else {
            val adHolder = holder as AdViewHolder
            // Ads are taken in order, so the index is the number of ads before this position.
            val numberOfAds = items.subList(0,position).count { it !is Post }
            // Example: for items [Post, ad, Post, Post, ad], the ad at position 4 has one non-Post
            // before it, so it shows preloadedAds[1]. The count is linear in position.
            val adView: NativeAdView = adHolder.adView

            // When fewer ads are loaded than there are slots, the extra slots are hidden but still
            // hold their list positions.
            if (preloadedAds.size > numberOfAds) {
                val nativeAd = preloadedAds[numberOfAds]

                // Set other ad assets.
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                (adView.headlineView as? TextView)?.text = nativeAd.headline

                // These assets aren't guaranteed to be in every NativeAd, so it's important to
                // check before trying to display them.
                if (nativeAd.body == null) {
                    // INVISIBLE keeps the body's space so the card keeps its size. The icon below
                    // uses GONE and collapses instead.
                    adView.bodyView?.visibility = View.INVISIBLE
                } else {
                    adView.bodyView?.visibility = View.VISIBLE
                }
                (adView.bodyView as? TextView)?.text = nativeAd.body

                if (nativeAd.callToAction == null) {
                    adView.callToActionView?.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView?.visibility = View.VISIBLE
                }
                (adView.callToActionView as? Button)?.text = nativeAd.callToAction

                if (nativeAd.icon == null) {
                    adView.iconView?.visibility = View.GONE
                } else {
                    adView.iconView?.visibility = View.VISIBLE
                }
                (adView.iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(nativeAd)

                // This is set back to VISIBLE because a recycled holder may have been hidden for a
                // slot with no ad.
                adView.visibility = View.VISIBLE
            } else {
                adView.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = items.size

    private class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.post_item_image)
        val title: TextView = view.findViewById(R.id.post_item_title)
        val date: TextView = view.findViewById(R.id.post_item_date)

        companion object {
            const val TYPE_POST = 0
        }
    }

    private class AdViewHolder(val adView: NativeAdView) : RecyclerView.ViewHolder(adView)

    class PostDiffCallback(
        private val oldList: List<Any>,
        private val newList: List<Any>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        // Called when items are checked for identity (i.e. are they the same underlying object?).
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // Ads have no id, so two non-Post items match only at the same index. An ad that moves
            // is reported as a removal plus an insertion.
            return if (oldItem is Post && newItem is Post) {
                // If both are posts, compare their unique IDs.
                oldItem.no == newItem.no
            } else if (oldItem !is Post && newItem !is Post) {
                // If both are ads, assume they are the same if they are at the same position.
                oldItemPosition == newItemPosition
            } else {
                // If one is a Post and the other is an Ad, they are not the same.
                false
            }
        }

        // Called when the data is checked to see if it is the same (i.e. are its contents identical?).
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // Non-Post pairs always compare equal, so an ad slot that keeps its position is not
            // rebound by submitList.
            return if (oldItem is Post && newItem is Post) {
                // If both are posts, compare them using the data class's equals() method.
                oldItem == newItem
            } else {
                // If they are ads or of different types and passed the first check, assume they are the same.
                true
            }
        }
    }

}
