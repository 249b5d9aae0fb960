/*
 * Rewrites each outgoing OkHttp request so its URL ends with the key read from string resources.
 * If that key is blank or equals the literal fallback value, the request goes out unchanged.
 */
package com.example.brivitra

import android.content.Context
import android.util.Log
import com.skyclass.vidondavyatumbo.R
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor ya OkHttp inayoongeza App ID kama "path segment" ya mwisho kwa kila ombi.
 */
class ApiKeyInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val apiKeyString = context.getString(R.string.bongoclass_api_key)

        if (apiKeyString.isBlank() || apiKeyString == "YOUR_DEFAULT_KEY") {
            Log.w("ApiKeyInterceptor", "API Key is missing or default in resources. Check apikeys.properties & build config. Request might fail.")
            return chain.proceed(originalRequest)
        }

        val originalHttpUrl = originalRequest.url
        val urlBuilder = originalHttpUrl.newBuilder()

        val existingPathSegments = originalHttpUrl.pathSegments
        // Checking the last segment keeps the key from being added twice. For example, /v1/items
        // becomes /v1/items/<key>, while a URL that already ends in the key is sent as it is.
        if (existingPathSegments.isEmpty() || existingPathSegments.last() != apiKeyString) {
            urlBuilder.addPathSegment(apiKeyString)
            Log.d("ApiKeyInterceptor", "API Key appended to path.")
        } else {
            Log.d("ApiKeyInterceptor", "API Key already present in path.")
        }

        val newHttpUrl = urlBuilder.build()
        val newRequest = originalRequest.newBuilder()
            .url(newHttpUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
