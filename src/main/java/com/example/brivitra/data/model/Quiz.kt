package com.example.brivitra.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Quiz Data Model
 * Represents a single question fetched from the API.
 */
@Parcelize
data class Quiz(
    @SerializedName("id")      val id: String?,
    @SerializedName("format")  val format: String?,
    @SerializedName("text")    val text: String?,         // the question text
    @SerializedName("options") val options: List<Option>?, // answer options
    @SerializedName("answer")  val answer: String?        // correct answer
) : Parcelable
