package com.example.brivitra.data.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Blog Post Data Model
 * Represents a single blog post fetched from the API.
 */
@Keep
@Parcelize
data class Post(
    @SerializedName("NO")         val no: Int?,
    @SerializedName("jina")       val jina: String?,        // title
    @SerializedName("utangulizi") val utangulizi: String?,  // introduction
    @SerializedName("kiungo")     val kiungo: String?,      // link
    @SerializedName("maudhui")    val maudhui: String?,     // content
    @SerializedName("tarehe")     val tarehe: String?,      // date string
    @SerializedName("picha")      val picha: String?,       // image
    @SerializedName("hpicha")     val hpicha: String?
) : Parcelable
