package com.example.brivitra

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import contentbackend.ContentBackend
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.nio.file.Paths
import java.time.Duration

/** Tests of the app: the content backend stand-in starts, and the app's setting points at it, before the app does. */
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppTestSupport.backend
        }
    }

    /** Activities left alive would be recreated by a later test's theme switch. */
    @After
    fun destroyActivities() {
        AppTestSupport.started.forEach { it.pause().stop().destroy() }
        AppTestSupport.started.clear()
    }
}

/** Starts MainActivity against the content backend stand-in, shared by the whole test run. */
object AppTestSupport {
    private val data = Paths.get("stubs/backend/sample-data.json")
    var backend: ContentBackend = ContentBackend.start(data, 0).also {
        System.setProperty("brivitra.api.url", it.url())
    }

    /** Runs [block] while the stand-in is down, then starts it again on the same port. */
    fun whileBackendDown(block: () -> Unit) {
        backend.stop()
        try { block() } finally { backend = ContentBackend.start(data, backend.port()) }
    }

    val started = mutableListOf<ActivityController<MainActivity>>()

    fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }.get()
        online(activity, true)
        return activity
    }

    /** Robolectric's default network reports no capabilities, which QuizFragment reads as offline. */
    fun online(context: Context, internet: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Runs the main looper until [done] holds: network answers arrive from other threads. */
    fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    fun select(activity: MainActivity, itemId: Int) {
        activity.bottomNav.selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the visible rows of [list], in order. */
    fun rowTexts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** A loaded rewarded ad, as the real SDK would hand one over: the test plays the user's part. */
class LoadedRewardedAd : RewardedAd() {
    private var callback: FullScreenContentCallback? = null
    var rewardListener: OnUserEarnedRewardListener? = null

    override fun getFullScreenContentCallback() = callback
    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    override fun show(activity: Activity, listener: OnUserEarnedRewardListener) { rewardListener = listener }

    /** The user watches to the end and closes the ad. */
    fun watch() {
        rewardListener!!.onUserEarnedReward(object : RewardItem {
            override fun getAmount() = 1
            override fun getType() = "coins"
        })
        callback!!.onAdDismissedFullScreenContent()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class LoadedExitAd : RewardedInterstitialAd() {
    var callback: FullScreenContentCallback? = null
    var shown = false

    override fun getFullScreenContentCallback() = callback
    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    override fun show(activity: Activity, listener: OnUserEarnedRewardListener) { shown = true }
}
