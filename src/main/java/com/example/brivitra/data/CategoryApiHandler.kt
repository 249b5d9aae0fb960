package com.example.brivitra.data

import android.util.Log
import com.example.brivitra.data.model.Post
import com.example.brivitra.data.model.Tag
import com.example.brivitra.data.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryApiHandler {
    /**
     * HTTP errors, a null body or tag list, and exceptions thrown by the call all come back as a
     * failed Result. An empty list still counts as success.
     */
    suspend fun fetchTagsForProject(projectId: Int): Result<List<Tag>> {
        Log.d("CategoryApiHandler", "Fetching tags for project ID: $projectId")
        return withContext(Dispatchers.IO) { // Execute on a background thread
            try {
                val response = ApiClient.apiService.getTags(projectId)
                if (response.isSuccessful) {
                    val tags = response.body()?.tags
                    // A missing body and a body whose tag list is null are handled the same way,
                    // as a failure.
                    if (tags != null) {
                        Log.i("CategoryApiHandler", "Success: Fetched ${tags.size} tags for project $projectId.")
                        Result.success(tags)
                    } else {
                        val errorMsg = "API Success (Tags Project $projectId) but null body/list."
                        Log.w("CategoryApiHandler", errorMsg)
                        Result.failure(Exception(errorMsg))
                    }
                } else {
                    val errorMsg = "API Error (Tags Project $projectId): ${response.code()} ${response.message()}"
                    // The error body is read here only for the log. The returned exception carries
                    // just the status code and message.
                    Log.e("CategoryApiHandler", "$errorMsg - Body: ${response.errorBody()?.string() ?: "N/A"}")
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) { // Catches network errors, parsing errors, etc.
                Log.e("CategoryApiHandler", "Network/Processing Error (Tags Project $projectId): ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    /**
     * The parameters run tagId then projectId. The call below passes them by name, so the
     * differing order cannot swap them.
     */
    suspend fun fetchPostsForTag(tagId: Int, projectId: Int): Result<List<Post>> {
        Log.d("CategoryApiHandler", "Fetching posts for Tag ID: $tagId, Project ID: $projectId")
        return withContext(Dispatchers.IO) { // Execute on a background thread for network call
            try {
                // Call the suspend function in the API service
                val response = ApiClient.apiService.getPostsByTag(project = projectId, tagId = tagId)

                if (response.isSuccessful) { // Check if the HTTP response was successful
                    val posts = response.body()?.posts // Access the 'posts' list within the PostListResponse object
                    if (posts != null) {
                        Log.i("CategoryApiHandler", "Success: Fetched ${posts.size} posts for tag $tagId.")
                        Result.success(posts)
                    } else {
                        // API call was successful (e.g., 200 OK) but the body or its 'posts' list was null
                        val errorMsg = "API Success (Posts Tag $tagId) but null body/list."
                        Log.w("CategoryApiHandler", errorMsg)
                        Result.failure(Exception(errorMsg))
                    }
                } else {
                    // API call failed (e.g., 4xx, 5xx error)
                    val errorMsg = "API Error (Posts Tag $tagId): ${response.code()} ${response.message()}"
                    // Reading the error body consumes it, so it is read once and kept in this
                    // value.
                    val errorBody = response.errorBody()?.string() ?: "N/A" // Get error body if available
                    Log.e("CategoryApiHandler", "$errorMsg - Body: $errorBody")
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) {
                // Catches network errors, parsing errors, etc.
                Log.e("CategoryApiHandler", "Network/Processing Error (Posts Tag $tagId): ${e.message}", e)
                Result.failure(e) // e represents the exception that occurred
            }
        }
    }

}
