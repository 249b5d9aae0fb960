/*
 * Runs app startup. It starts mobile ads with an InitializationListener and creates an
 * AppOpenAdManager. Then it builds the Retrofit instance shared through ApiClient.retrofit, unless
 * one already exists. Its OkHttp client sends each request through ApiKeyInterceptor, allows 60
 * seconds each for connect, read and write, and converts bodies with Gson.
 */
package com.example.brivitra

import android.app.Application
import com.example.brivitra.data.network.ApiClient
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import startup.InitializationListener

class MyApplication : Application() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate() {
        super.onCreate()

        InitializationListener().also {
            MobileAds.initialize(this, it)
        }
        AppOpenAdManager(this)
        // An existing instance is kept, but ads setup above runs on every onCreate.
        if (ApiClient.retrofit != null) return

        val okHttpClient = OkHttpClient.Builder().apply {
            val apiKeyInterceptor: Interceptor = ApiKeyInterceptor(applicationContext)
            addInterceptor(apiKeyInterceptor)
            readTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }.build()

        Retrofit.Builder().apply {
            // The system property "brivitra.api.url" points the app at another backend.
            val url: HttpUrl = System.getProperty("brivitra.api.url", "https://api.backend.example/").toHttpUrl()

            // Retrofit rejects a base URL whose path lacks a trailing slash, and toHttpUrl throws
            // on a malformed property.
            baseUrl(url)
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create(Gson()))
            ApiClient.retrofit = build()
        }
    }
}
