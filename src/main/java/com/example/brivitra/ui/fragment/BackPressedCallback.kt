/*
 * Handles back presses so that, while posts are shown in a tags-then-posts flow, back returns to
 * the tag list instead of leaving. It clears the current tag, the stored posts and the adapter
 * list, then chooses the empty or populated tag view from the tags already loaded. In any other
 * state it disables itself and re-dispatches the press so the next handler or the default
 * behaviour runs.
 */
package com.example.brivitra.ui.fragment

import androidx.activity.OnBackPressedCallback

import com.example.brivitra.ui.fragment.CategoryFragment.Companion.ContentType
import com.example.brivitra.ui.fragment.CategoryFragment.DisplayMode

class BackPressedCallback(
        private val fragment: CategoryFragment
) : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
                if (fragment.displayMode == DisplayMode.SHOWING_POSTS &&
                                fragment.fragmentConfig?.contentType == ContentType.TAGS_THEN_POSTS
                ) {
                        fragment.currentTag = null
                        fragment.posts = emptyList()
                        fragment.clearPosts()
                        fragment.postAdapter.submitList(emptyList())
                        fragment.setDisplayMode(
                                if (fragment.tags.isEmpty()) DisplayMode.EMPTY_TAGS
                                else DisplayMode.SHOWING_TAGS
                        )
                } else {
                        // Disabling first is required; otherwise the dispatcher would route the
                        // press straight back to this enabled callback.
                        isEnabled = false
                        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                }
        }
}
