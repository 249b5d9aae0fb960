package com.example.brivitra.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response object wrapping a list of posts.
 */
data class PostListResponse(
    @SerializedName("posts") var posts: List<Post>?
)
