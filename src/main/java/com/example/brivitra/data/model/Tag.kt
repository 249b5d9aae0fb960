package com.example.brivitra.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Tag Data Model
 */
@Parcelize
data class Tag(
    @SerializedName("id")      val id: Int?,
    @SerializedName("jina")    val name: String?, // name
    @SerializedName("project") val project: Int?
) : Parcelable
