package com.example.brivitra.data.network

import retrofit2.Retrofit

// This is a simple singleton to hold the Retrofit instance
object ApiClient {
    /**
     * Must be assigned before apiService is first read, or reading it throws
     * NullPointerException. apiService is built once, so reassigning this later
     * does not change it.
     */
    @JvmField
    var retrofit: Retrofit? = null

    // Create the service lazily
    val apiService: ApiService by lazy { retrofit!!.create(ApiService::class.java) }
}
