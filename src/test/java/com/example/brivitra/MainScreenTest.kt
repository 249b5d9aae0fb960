/*
 * Drives the main activity under Robolectric and checks what it shows and does: the first page and
 * bottom menu, the network client and ad set-up made at start, the toolbar's theme and share
 * actions, and the order in which back presses unwind web history, opened posts and pages. Each
 * test starts the activity afresh and runs the main looper by hand, because posted work such as ad
 * callbacks, toasts and fragment changes only happens when the looper is idled. A second class
 * instruments the app's own classes so that the interstitial schedule follows the looper's clock.
 */
package com.example.brivitra

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.brivitra.AppTestSupport.select
import com.example.brivitra.AppTestSupport.startMain
import com.example.brivitra.data.network.ApiClient
import com.example.brivitra.ui.fragment.CategoryFragment
import com.example.brivitra.ui.fragment.WebViewFragment
import com.skyclass.vidondavyatumbo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import okhttp3.OkHttpClient

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    @Test
    fun startShowsHomePage() {
        val activity = startMain()
        // Idling runs the callbacks posted during start-up, such as ad initialization and the ad
        // load answers, which the log checks at the end of this test rely on.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home", activity.supportActionBar?.title)
        assertEquals(R.id.nav_home, activity.bottomNav.selectedItemId)
        assertEquals(listOf("Home", "Category 1", "Category 2", "Tag", "Quiz"),
            (0 until activity.bottomNav.menu.size()).map { activity.bottomNav.menu.getItem(it).title.toString() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.topAdView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomAdView).visibility)
        val page = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) as WebViewFragment
        // The home page is the bundled index file from the app's assets, read back from the
        // WebView's shadow.
        assertEquals("file:///android_asset/html/index.html", shadowOf(page.webView).lastLoadedUrl)

        // The application built one client for the backend and started the ads, app-open ad included.
        val client = ApiClient.retrofit!!.callFactory() as OkHttpClient
        // All three timeouts are compared as one list, so a failure shows every value at once; 60
        // 000 ms is one minute each.
        assertEquals(listOf(60_000, 60_000, 60_000), listOf(client.readTimeoutMillis, client.connectTimeoutMillis, client.writeTimeoutMillis))
        assertTrue(client.interceptors.single() is ApiKeyInterceptor)
        assertTrue(ShadowLog.getLogsForTag("MobileAds").any { it.msg.startsWith("Initialization complete") })
        // Every ad load here answers with a failure, so a logged failed app-open load proves that
        // a load was tried.
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").any { it.msg.startsWith("App open ad failed to load") })
    }

    @Test
    fun toolbarMenuSwitchesThemeAndSharesTheLink() {
        val activity = startMain()
        try {
            // Three cases follow: NO turns to YES, YES turns back to NO, and FOLLOW_SYSTEM turns
            // to NO rather than YES.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            shadowOf(activity).clickMenuItem(R.id.action_theme)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            shadowOf(activity).clickMenuItem(R.id.action_theme)
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            shadowOf(activity).clickMenuItem(R.id.action_theme)
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // The default night mode is process-wide static state, so it is reset even when an
            // assertion fails, keeping it from leaking into later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }

        // A fresh activity is used, since changing the default night mode can recreate the first
        // one.
        val shared = startMain()
        shadowOf(shared).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(shared).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the type and text are read
        // from that inner intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.example.ulcerapp"))
        // With no app to take the chooser, starting it fails and a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(shared).clickMenuItem(R.id.action_share)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Could not initiate sharing.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesThroughWebHistoryThenPagesThenFinishes() {
        val activity = startMain()
        val web = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) as WebViewFragment
        // Pretending the page has web history makes the first back press call WebView.goBack
        // instead of leaving the page.
        shadowOf(web.webView).setCanGoBack(true)
        back(activity)
        assertEquals(1, shadowOf(web.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // Cleared so that later back presses are no longer taken by the web page.
        shadowOf(web.webView).setCanGoBack(false)

        select(activity, R.id.Tag)
        val posts = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) as CategoryFragment
        // The Tag page loads its posts asynchronously; waiting for SHOWING_POSTS makes rows exist
        // before the first one is clicked.
        AppTestSupport.idleUntil { posts.displayMode == CategoryFragment.DisplayMode.SHOWING_POSTS }
        AppTestSupport.rowTexts(posts.requireView().findViewById(R.id.category_recycler_view))
        posts.requireView().findViewById<RecyclerView>(R.id.category_recycler_view).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The toolbar's navigation button shows on the post and goes back like the back key.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back from the post returns to the Tag list rather than home, and the bottom menu still
        // marks Tag.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) is CategoryFragment)
        assertEquals(R.id.Tag, activity.bottomNav.selectedItemId)

        select(activity, R.id.category1)
        val tags = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) as CategoryFragment
        // Category 1 is tied to project id 1 in the fragment's config.
        assertEquals(1, tags.fragmentConfig?.projectId)
        assertEquals("Category 1", activity.supportActionBar?.title)
        // With no web history and no opened post left to unwind, one back press on this page
        // finishes the activity.
        AppTestSupport.idleUntil { tags.displayMode == CategoryFragment.DisplayMode.SHOWING_TAGS }
        back(activity)
        assertTrue(activity.isFinishing)
    }

    /**
     * Sends back through the dispatcher so that registered callbacks run as for the system back
     * key, then idles so the fragment changes they post take effect before asserting.
     */
    private fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The app's own classes are instrumented here, so that their clock is the one the looper advances. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.brivitra"])
class InterstitialScheduleTest : AppTest() {
    @Test
    fun checksAfterSixtySecondsRechecksAfterFiveAndRetriesFailedLoadsAfterThirty() {
        // setup runs create, start and resume, so the first interstitial load is asked for before
        // any time passes.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the main looper's clock by the given seconds, running everything that falls
        // due, and returns how many interstitial loads have failed so far; as every load fails,
        // this counts the loads tried.
        fun loadsAfter(seconds: Long): Int {
            looper.idleFor(Duration.ofSeconds(seconds))
            return ShadowLog.getLogsForTag("AdLogic").count { it.msg.startsWith("Interstitial Ad failed to load") }
        }
        assertEquals(1, loadsAfter(0))
        // Elapsed time is cumulative: 29 s is short of the 30 s retry, and the next two seconds
        // reach 31 s, past it.
        assertEquals(1, loadsAfter(29))
        assertEquals(2, loadsAfter(2)) // the failed load retried after 30 s
        assertEquals(2, loadsAfter(28))
        assertEquals(3, loadsAfter(2)) // the check due at 60 s loads, as no ad is held
        assertEquals(4, loadsAfter(5)) // and checks again 5 s later

        // Time spent paused counts: resumed past the interval, the check loads at once.
        controller.pause()
        // Two minutes paused bring no load, so the schedule is held while the activity is paused.
        assertEquals(4, loadsAfter(120))
        controller.resume()
        assertEquals(5, loadsAfter(0))
    }
}
