/*
 * Loads quiz questions from the API on the IO dispatcher and returns them wrapped in a Result. An
 * error status, a missing question list or a thrown exception each become a failure rather than
 * being thrown to the caller.
 */
package com.example.brivitra.data

import android.util.Log
import com.example.brivitra.data.model.Quiz
import com.example.brivitra.data.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Quiz Data Handler
 * Fetches quiz questions from the API using ApiService.
 */
class QuizApiHandler {

    suspend fun fetchQuizQuestions(): Result<List<Quiz>> {
        // Moving the network call to Dispatchers.IO lets callers suspend here from the main thread
        // without blocking it.
        return withContext(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getQuizzes()
                if (response.isSuccessful) {
                    // A successful status with no body, or a body without questions, gives null
                    // here and is reported as a failure, not an empty list.
                    val questions = response.body()?.questions
                    if (questions != null) {
                        Log.i("QuizApiHandler", "Fetched ${questions.size} quiz questions")
                        Result.success(questions)
                    } else {
                        Result.failure(Exception("API Success but null questions list"))
                    }
                } else {
                    // Only the HTTP status code goes into the message; the error body is not read.
                    val error = "API Error fetching quizzes: ${response.code()}"
                    Result.failure(Exception(error))
                }
            } catch (e: Exception) {
                Log.e("QuizApiHandler", "Fetch Quizzes Error: ${e.message}", e)
                Result.failure(e)
            }
        }
    }
}
