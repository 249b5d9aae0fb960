/*
 * Keeps at most one loaded app-open ad in appOpenAd and shows it on the next activity start.
 * Constructing the manager both registers it for activity lifecycle callbacks and starts the first
 * load. Loading and showing share only that field: a load fills it, a start takes it and clears it
 * before showing, and the ad's dismiss or show-failure callback requests the next one.
 */
package com.example.brivitra

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads an app-open ad at start and shows it when an activity of the app comes to the front with
 * one loaded. A shown ad is single-use, so the next one is requested once it is gone.
 */
class AppOpenAdManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private val tag = "AppOpenAdManager"
    private var appOpenAd: AppOpenAd? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        loadAd()
    }

    private fun loadAd() {
        // Returns while an ad is held, so a second request is not made over an unused ad.
        if (appOpenAd != null) return
        AppOpenAd.load(application, "YOUR_APP_OPEN_AD_UNIT_ID", AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                Log.d(tag, "App open ad loaded.")
                appOpenAd = ad
            }
            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(tag, "App open ad failed to load: ${error.message}")
            }
        })
    }

    override fun onActivityStarted(activity: Activity) {
        val ad = appOpenAd ?: return
        // Cleared before showing, so an activity start while the ad is on screen finds nothing and
        // does not show it again.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            // Both ways the ad can end request a new one; loadAd's null check passes because the
            // field was cleared above.
            override fun onAdDismissedFullScreenContent() = loadAd()
            override fun onAdFailedToShowFullScreenContent(error: AdError) = loadAd()
        }
        ad.show(activity)
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing here.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
