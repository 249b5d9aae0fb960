package com.example.brivitra.data.network

import com.example.brivitra.data.model.PostListResponse
import com.example.brivitra.data.model.QuizListResponse
import com.example.brivitra.data.model.TagListResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Calls return Response, so callers check the HTTP status themselves rather than getting an
 * exception for a non-2xx reply.
 */
interface ApiService {
    /**
     * Fetches the list of quizzes from the server.
     * The @GET annotation specifies the endpoint path.
     */
    @GET("quiz-project/10")
    suspend fun getQuizzes(): Response<QuizListResponse>

    /**
     * Retrofit fills the path, so getTags(10) requests tags/10.
     */
    @GET("tags/{projectId}")
    suspend fun getTags(@Path("projectId") projectId: Int): Response<TagListResponse>

    /**
     * Both values are substituted in order, so getPostsByTag(10, 3) requests post-tag/10/3.
     */
    @GET("post-tag/{project}/{tagId}")
    suspend fun getPostsByTag(@Path("project")project: Int, @Path("tagId") tagId: Int): Response<PostListResponse>
}
