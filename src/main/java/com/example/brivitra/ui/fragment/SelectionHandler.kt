package com.example.brivitra.ui.fragment

import android.os.Bundle
import com.example.brivitra.data.model.Post
import com.example.brivitra.data.model.Tag
import com.skyclass.vidondavyatumbo.R

/**
 * Selection callback for the lists in [CategoryFragment].
 *
 *  - kind == 0: tag selected (parameter is the selected [Tag]).
 *  - any other kind: post selected (parameter is the selected [Post]).
 */
class SelectionHandler(val fragment: CategoryFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A value that is null or not a Tag throws ClassCastException here.
                val selectedTag = value as Tag
                fragment.currentTag = selectedTag
                fragment.loadItems(false)
            }
            else -> {
                val selectedPost = value as Post
                val detail = PostDetailFragment()
                // The key "arg_post" must match the key PostDetailFragment reads its post from.
                detail.arguments = Bundle().apply { putParcelable("arg_post", selectedPost) }
                // The back stack entry makes Back return to this list.
                fragment.parentFragmentManager.beginTransaction()
                    .replace(R.id.webViewContainer, detail)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }
}
