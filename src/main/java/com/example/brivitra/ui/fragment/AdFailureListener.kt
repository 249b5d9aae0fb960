/*
 * Logs each native-ad load failure and adds it to a caller-owned IntRef, so several loads can
 * share one counter; on the fifth failure it asks the fragment to load posts with the stored
 * refresh flag.
 */
package com.example.brivitra.ui.fragment

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import kotlin.jvm.internal.Ref

class AdFailureListener(
        private val fragment: CategoryFragment,
        private val failureCount: Ref.IntRef,
        private val shouldRefresh: Boolean
) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(fragment.logTag, "Native ad failed to load: ${error.message}")
                failureCount.element++
                if (failureCount.element == 5) {
                        fragment.loadPosts(shouldRefresh = shouldRefresh)
                }
        }
}
