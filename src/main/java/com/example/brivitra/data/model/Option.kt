package com.example.brivitra.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Quiz Option Data Model
 * Represents a single potential answer for a question.
 */
@Parcelize
data class Option(
    @SerializedName("id")    val id: String?,
    @SerializedName("text")  val text: String?
) : Parcelable
