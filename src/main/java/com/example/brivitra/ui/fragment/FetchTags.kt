/*
 * Fetches the tags for a category id, stores them in the fragment and in the tag adapter, and
 * chooses the empty or populated tag view. On failure it shows a retry that calls loadTags, then
 * shows the error state.
 */
package com.example.brivitra.ui.fragment

import com.example.brivitra.ui.fragment.CategoryFragment.DisplayMode

suspend fun CategoryFragment.fetchTags(categoryId: Int, showLoading: Boolean) {
    val result = apiHandler.fetchTagsForProject(categoryId)

    setLoading(showLoading)

    result
        .onSuccess { tagList ->
            tags = tagList
            tagAdapter.tags = tags
            // Needed because assigning tagAdapter.tags does not notify the adapter; this redraws
            // the whole list.
            tagAdapter.notifyDataSetChanged()
            setDisplayMode(
                if (tags.isEmpty()) DisplayMode.EMPTY_TAGS else DisplayMode.SHOWING_TAGS
            )
        }
        .onFailure { e ->
            showRetry("Error fetching categories: ${e.message}") {
                loadTags(shouldRefresh = showLoading)
            }
            setDisplayMode(DisplayMode.ERROR, "Could not load categories.")
        }
}
