/*
 * Drives the category pages and the post detail through MainActivity's bottom bar against the
 * sample data, covering tag lists, post lists with ad slots, empty and error states, refresh, the
 * ad-gated actions and back. Each test starts its own activity, which AppTest destroys afterwards,
 * and then waits on displayMode with idleUntil because fetch answers arrive from other threads.
 * Rows are read with rowTexts, which lays the list out 20000 pixels tall so every row exists as a
 * child view.
 */
package com.example.brivitra

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.brivitra.AppTestSupport.idleUntil
import com.example.brivitra.AppTestSupport.rowTexts
import com.example.brivitra.AppTestSupport.select
import com.example.brivitra.AppTestSupport.startMain
import com.example.brivitra.ui.fragment.CategoryFragment
import com.example.brivitra.ui.fragment.CategoryFragment.DisplayMode
import com.example.brivitra.ui.fragment.FragmentAdListener
import com.example.brivitra.ui.fragment.PostDetailFragment
import com.skyclass.vidondavyatumbo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CategoryTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Waits for the given mode rather than for a fixed time; idleUntil fails after 500 rounds.
     */
    private fun open(itemId: Int, mode: DisplayMode): CategoryFragment {
        activity = startMain()
        select(activity, itemId)
        val fragment = page() as CategoryFragment
        idleUntil { fragment.displayMode == mode }
        return fragment
    }

    /**
     * The page is whatever the last replace put in webViewContainer.
     */
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer)!!

    private fun list(fragment: CategoryFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.category_recycler_view)

    private fun message(fragment: CategoryFragment) = fragment.requireView().findViewById<TextView>(R.id.category_message_text)

    private fun tap(fragment: CategoryFragment, row: Int) {
        // Lays the list out first, so getChildAt(row) has a view to click.
        rowTexts(list(fragment))
        list(fragment).getChildAt(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun back() {
        // Goes through the dispatcher, so the back callbacks the fragments registered run.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun categoriesListTheirProjectsTags() {
        // Category 1 lists project 1's tags, and category 2 below lists project 3's.
        assertEquals(listOf("Habari", "Lishe", "Dalili", "Tiba"), rowTexts(list(open(R.id.category1, DisplayMode.SHOWING_TAGS))))
        select(activity, R.id.category2)
        val second = page() as CategoryFragment
        idleUntil { second.displayMode == DisplayMode.SHOWING_TAGS }
        assertEquals(listOf("Mazoezi", "Ushauri"), rowTexts(list(second)))
        // The toolbar follows the newly selected item.
        assertEquals("Category 2", activity.supportActionBar?.title)
    }

    @Test
    fun aTagShowsItsPostsAndBackReturnsToTheTags() {
        val fragment = open(R.id.category1, DisplayMode.SHOWING_TAGS)
        tap(fragment, 1)
        idleUntil { fragment.displayMode == DisplayMode.SHOWING_POSTS }
        val rows = rowTexts(list(fragment))
        assertEquals("LISHE 1 | 2026-02-11", rows[0])
        // 11 posts: an ad slot after the 5th and the 10th, hidden with no ad loaded.
        assertEquals(13, fragment.postAdapter.itemCount)
        // An ad slot with no ad shows no text. Slots sit at 5, after posts 0–4, and at 11, after
        // the next five posts plus the first slot.
        assertEquals(listOf(5, 11), rows.indices.filter { rows[it].isEmpty() })
        assertEquals(View.GONE, list(fragment).getChildAt(5).visibility)

        // The first back returns from posts to tags inside the same fragment. The second finds no
        // earlier page, because bottom items clear the back stack, so the activity finishes.
        back()
        assertEquals(DisplayMode.SHOWING_TAGS, fragment.displayMode)
        assertEquals("Lishe", rowTexts(list(fragment))[1])
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noAdSlotFollowsTheLastPost() {
        activity = startMain()
        select(activity, R.id.category2)
        val fragment = page() as CategoryFragment
        idleUntil { fragment.displayMode == DisplayMode.SHOWING_TAGS }
        tap(fragment, 0)
        idleUntil { fragment.displayMode == DisplayMode.SHOWING_POSTS }
        // 10 posts: one slot after the 5th, none after the 10th.
        assertEquals(11, fragment.postAdapter.itemCount)
    }

    @Test
    fun tagItemShowsTagZeroAtOnceAndRefreshReloads() {
        val fragment = open(R.id.Tag, DisplayMode.SHOWING_POSTS)
        assertEquals("HABARI 1 | 2026-02-11", rowTexts(list(fragment))[0])
        assertEquals(8, fragment.postAdapter.itemCount)

        // Emptied, so that waiting for 8 items again can only pass after the refresh refills the
        // list.
        fragment.postAdapter.submitList(emptyList())
        // Calls the refresh listener directly instead of swiping; for DIRECT_POSTS it takes the
        // load path.
        FragmentAdListener(fragment).onRefresh()
        idleUntil { fragment.postAdapter.itemCount == 8 }
        // setDisplayMode stops the swipe spinner once the posts are shown.
        assertFalse(fragment.swipeRefreshLayout.isRefreshing)
        // A page that opens on posts directly has no tag list behind it, so back finishes the
        // activity.
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refreshOfTheTagListFetchesTheTagsAgain() {
        val fragment = open(R.id.category1, DisplayMode.SHOWING_TAGS)
        fragment.tagAdapter.tags = emptyList()
        // Both resets are needed so that the wait below can only pass after a new fetch.
        fragment.displayMode = DisplayMode.LOADING
        FragmentAdListener(fragment).onRefresh()
        idleUntil { fragment.displayMode == DisplayMode.SHOWING_TAGS }
        assertEquals(4, fragment.tagAdapter.itemCount)
    }

    @Test
    fun aTagWithoutPostsShowsTheEmptyState() {
        val fragment = open(R.id.category1, DisplayMode.SHOWING_TAGS)
        // Row 3 is the fourth tag, which has no posts in the sample data.
        tap(fragment, 3)
        idleUntil { fragment.displayMode == DisplayMode.EMPTY_POSTS }
        assertEquals("No posts found.", message(fragment).text.toString())
        assertEquals(View.VISIBLE, message(fragment).visibility)
    }

    @Test
    fun aFailedRequestShowsTheErrorAndRetryLoadsAgain() {
        activity = startMain()
        lateinit var fragment: CategoryFragment
        lateinit var dialog: AlertDialog
        AppTestSupport.whileBackendDown {
            select(activity, R.id.category1)
            fragment = page() as CategoryFragment
            idleUntil { fragment.displayMode == DisplayMode.ERROR }
            assertEquals("Could not load categories.", message(fragment).text.toString())
            dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The dialog from showRetry carries the full error, while the list area shows the
            // shorter message.
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Error fetching categories"))
        }
        // Retry runs the action again, and the dialog's button also dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { fragment.displayMode == DisplayMode.SHOWING_TAGS }
        assertFalse(dialog.isShowing)
        assertEquals(4, fragment.tagAdapter.itemCount)
    }

    @Test
    fun aPostOpensWithItsContentSavesAndSharesAndBackReturns() {
        val fragment = open(R.id.Tag, DisplayMode.SHOWING_POSTS)
        tap(fragment, 1)
        val detail = page() as PostDetailFragment
        val view = detail.requireView()
        assertEquals("Habari 2", view.findViewById<TextView>(R.id.post_detail_title).text.toString())
        assertEquals("2026-03-12", view.findViewById<TextView>(R.id.post_detail_date).text.toString())
        assertEquals("Maudhui ya makala ya habari namba 2.", view.findViewById<TextView>(R.id.post_detail_content).text.toString())

        // With no rewarded ad loaded, the action runs at once; idle runs anything it posted.
        detail.downloadButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PDF saved to Downloads folder.", ShadowToast.getTextOfLatestToast())
        detail.shareButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Share action triggered!", ShadowToast.getTextOfLatestToast())
        // After each action, pendingAction is back to NONE.
        assertEquals(PostDetailFragment.PendingAction.NONE, detail.pendingAction)

        // Back leaves the detail page for the category page, with the bottom item unchanged; the
        // wait covers the category page's posts loading again.
        back()
        assertNotSame(detail, page())
        assertEquals(R.id.Tag, activity.bottomNav.selectedItemId)
        idleUntil { (page() as CategoryFragment).displayMode == DisplayMode.SHOWING_POSTS }
    }

    @Test
    fun aLoadedRewardedAdComesBeforeTheActionAndTheExitAdBeforeLeaving() {
        val fragment = open(R.id.Tag, DisplayMode.SHOWING_POSTS)
        tap(fragment, 0)
        val detail = page() as PostDetailFragment
        val ad = LoadedRewardedAd()
        detail.rewardedAd = ad
        val toasts = ShadowToast.shownToastCount()
        detail.downloadButton.performClick()
        // Download waits for the ad: the buttons are disabled and no toast appears until watch()
        // grants the reward and dismisses the ad.
        assertFalse(detail.downloadButton.isEnabled)
        assertEquals(toasts, ShadowToast.shownToastCount())
        ad.watch()
        assertEquals("PDF saved to Downloads folder.", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.downloadButton.isEnabled && detail.shareButton.isEnabled)

        val exit = LoadedExitAd()
        detail.rewardedInterstitialAd = exit
        // With an exit ad loaded, back shows it and stays on the detail page; only dismissing the
        // ad leaves it.
        back()
        assertTrue(exit.shown)
        assertSame(detail, page())
        exit.callback!!.onAdDismissedFullScreenContent()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page() is CategoryFragment)
    }
}
