/*
 * Loads one page of posts for a tag through the fragment's apiHandler, then updates the fragment's
 * posts and its post adapter. On success it builds a mixed list with a NativeAd class marker after
 * every fifth post, except after the last one, and switches to the posts view or the empty-posts
 * view. On failure it offers a retry that reloads posts and shows the error state.
 */
package com.example.brivitra.ui.fragment

import com.example.brivitra.data.model.Post
import com.example.brivitra.ui.fragment.CategoryFragment.DisplayMode
import com.google.android.gms.ads.nativead.NativeAd

suspend fun CategoryFragment.fetchPostsForTag(
    tagId: Int,
    page: Int,
    showLoading: Boolean
) {
    val result = apiHandler.fetchPostsForTag(tagId, page)

    // The request has already finished at this point, so setLoading runs after the result arrives,
    // using the caller's flag.
    setLoading(showLoading)

    result
        .onSuccess { postList: List<Post> ->
            posts = postList
            if (postList.isEmpty()) {
                setDisplayMode(DisplayMode.EMPTY_POSTS)
                postAdapter.submitList(emptyList())
            } else {
                val items = ArrayList<Any>()
                postList.forEachIndexed { index, post ->
                    items.add(post)
                    // With 11 posts, markers go after indices 4 and 9. With 10 posts, a marker
                    // goes only after index 4, because index 9 is the last.
                    if ((index + 1) % 5 == 0 && index < postList.size - 1) {
                        items.add(NativeAd::class.java)
                    }
                }
                postAdapter.submitList(items)
                setDisplayMode(DisplayMode.SHOWING_POSTS)
            }
        }
        .onFailure { e ->
            showRetry("Error fetching posts: ${e.message}") {
                loadPosts(shouldRefresh = showLoading)
            }
            setDisplayMode(DisplayMode.ERROR, "Could not load posts.")
        }
}
