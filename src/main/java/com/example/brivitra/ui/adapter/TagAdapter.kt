/*
 * Shows each Tag as a row with its name, or "Unnamed Tag" when the name is null, and gives each
 * row a click listener built from the adapter, the tag and the constant 1. The tags list is
 * replaced from outside the adapter, so the caller must notify the adapter after assigning it.
 */
package com.example.brivitra.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.brivitra.data.model.Tag
import com.example.brivitra.ui.fragment.SelectionHandler
import com.skyclass.vidondavyatumbo.R

/**
 * Adapter to display the list of Tags (Categories).
 */
class TagAdapter(
    val listener: SelectionHandler
) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    /**
     * Assigning this property sends no change notification; FetchTags assigns it and then calls
     * notifyDataSetChanged.
     */
    var tags: List<Tag> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.tagNameText.text = tag.name ?: "Unnamed Tag"
        // A new listener is attached on every bind so a recycled row always refers to the tag now
        // at this position.
        holder.itemView.setOnClickListener(TagClickListener(this, tag, 1))
    }

    override fun getItemCount() = tags.size

    inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagNameText: TextView = view.findViewById(R.id.tag_name)
    }
}
