/*
 * Gson-mapped response carrying the server's tag list, which may be null.
 */
package com.example.brivitra.data.model

import com.google.gson.annotations.SerializedName

data class TagListResponse(
    @SerializedName("tags")
    val tags: List<Tag>?
)
