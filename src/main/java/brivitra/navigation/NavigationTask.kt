package brivitra.navigation

import android.os.Bundle
import android.widget.Toast
import com.example.brivitra.MainActivity
import com.example.brivitra.ui.fragment.CategoryFragment
import com.example.brivitra.ui.fragment.PostDetailFragment
import com.example.brivitra.ui.fragment.QuizFragment
import com.example.brivitra.ui.fragment.QuizSummaryFragment
import com.example.brivitra.ui.fragment.WebViewFragment
import com.skyclass.vidondavyatumbo.R

/**
 * Tasks posted by [MainActivity]:
 *
 *  - kind == 0: reports that sharing could not be started.
 *  - kind == 1: selects the bottom navigation item that matches the shown fragment.
 *  - kind == 2 and kind == 3: re-check the interstitial ad schedule.
 *  - any other kind: retries loading the interstitial ad.
 */
class NavigationTask(val activity: MainActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Toast.makeText(activity, "Could not initiate sharing.", Toast.LENGTH_SHORT).show()
            1 -> {
                // The task is posted, so it can run after the activity has started finishing.
                if (activity.isFinishing || activity.isDestroyed) return

                try {
                    // Pending transactions are flushed so findFragmentById sees the latest
                    // fragment. If this throws IllegalStateException, the sync is skipped.
                    activity.supportFragmentManager.executePendingTransactions()
                } catch (e: IllegalStateException) {
                    return
                }

                val containerFragment = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer)
                val targetMenuItemId = when (containerFragment) {
                    is QuizFragment, is QuizSummaryFragment -> R.id.nav_quiz
                    is CategoryFragment -> {
                        // With no arguments, every int below falls back to -1, which matches no
                        // branch.
                        val args = containerFragment.arguments ?: Bundle.EMPTY
                        val contentType = args.getSerializable("content_type") as? CategoryFragment.Companion.ContentType
                        val projectId = args.getInt("project_id", -1)
                        val fixedTagId = args.getInt("fixed_tag_id", -1)
                        val fixedTagProject = args.getInt("fixed_tag_project", -1)
                        when {
                            // Only a DIRECT_POSTS list fixed to tag 0 of project 1 maps to the Tag
                            // item.
                            contentType == CategoryFragment.Companion.ContentType.DIRECT_POSTS &&
                                    fixedTagId == 0 &&
                                    fixedTagProject == 1 -> R.id.Tag
                            // Project 1 maps to category1 and project 3 to category2; any other
                            // project maps to home.
                            contentType == CategoryFragment.Companion.ContentType.TAGS_THEN_POSTS -> when (projectId) {
                                1 -> R.id.category1
                                3 -> R.id.category2
                                else -> R.id.nav_home
                            }
                            else -> R.id.nav_home
                        }
                    }
                    is PostDetailFragment -> activity.bottomNav.selectedItemId
                    is WebViewFragment -> R.id.nav_home
                    else -> R.id.nav_home
                }

                // Nothing changes, and the toolbar is not updated, when the right item is already
                // selected.
                if (activity.bottomNav.selectedItemId != targetMenuItemId) {
                    // The listener is cleared before the change so that setting selectedItemId
                    // does not run the item-selected callback, and set again after it.
                    activity.bottomNav.setOnItemSelectedListener(null)
                    activity.bottomNav.selectedItemId = targetMenuItemId
                    activity.updateToolbar()
                    activity.bottomNav.setOnItemSelectedListener(BottomNavigationListener(activity))
                }
            }
            // Kinds 2 and 3 do the same re-check, and both are skipped once the activity is
            // destroyed.
            2 -> { if (!activity.isDestroyed) activity.scheduleInterstitialAd() }
            3 -> { if (!activity.isDestroyed) activity.scheduleInterstitialAd() }
            else -> { if (!activity.isDestroyed) activity.loadInterstitialAd() }
        }
    }
}
