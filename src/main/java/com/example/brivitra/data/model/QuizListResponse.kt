package com.example.brivitra.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response object wrapping a list of quiz questions.
 */
data class QuizListResponse(
    @SerializedName("questions") var questions: List<Quiz>?
)
