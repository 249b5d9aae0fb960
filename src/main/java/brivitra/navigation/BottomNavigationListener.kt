/*
 * Category items put a "content_type" plus per-item ints into the fragment's arguments, and
 * CategoryFragment.onCreate reads them back under the same keys. Every page change first clears
 * the back stack and then replaces the page without stacking it. The toolbar is updated only after
 * a page was shown, and an unknown id returns false before that, so neither page nor toolbar
 * changes.
 */
package brivitra.navigation

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.example.brivitra.MainActivity
import com.example.brivitra.ui.fragment.CategoryFragment
import com.example.brivitra.ui.fragment.CategoryFragment.Companion.ContentType
import com.example.brivitra.ui.fragment.QuizFragment
import com.google.android.material.navigation.NavigationBarView
import com.skyclass.vidondavyatumbo.R

/**
 * The bottom navigation's listener: each item replaces the page in webViewContainer with the back
 * stack cleared, then the toolbar follows. The inverse of NavigationTask kind 1.
 */
class BottomNavigationListener(val activity: MainActivity) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> activity.showWebPage("file:///android_asset/html/index.html")
            // Both category items build the same tag-first page and differ only in project_id, 1
            // here and 3 below; a missing key would read back as -1.
            R.id.category1 -> showCategory(ContentType.TAGS_THEN_POSTS) { putInt("project_id", 1) }
            R.id.category2 -> showCategory(ContentType.TAGS_THEN_POSTS) { putInt("project_id", 3) }
            // This item skips the tag list: the fragment builds its current tag from fixed_tag_id
            // 0 and fixed_tag_project 1 and loads that tag's posts at once.
            R.id.Tag -> showCategory(ContentType.DIRECT_POSTS) {
                putInt("fixed_tag_id", 0)
                putInt("fixed_tag_project", 1)
            }
            R.id.nav_quiz -> show(QuizFragment(), "quiz_fragment")
            else -> return false
        }
        // Returning true lets the bar mark the item as selected.
        activity.updateToolbar(item)
        return true
    }

    private fun showCategory(contentType: ContentType, args: Bundle.() -> Unit) {
        val fragment = CategoryFragment()
        // content_type goes in before the builder block runs on the same Bundle, so a block that
        // put the same key would overwrite it.
        fragment.arguments = Bundle().apply { putSerializable("content_type", contentType); args() }
        show(fragment, "category_fragment")
    }

    private fun show(fragment: Fragment, fragmentTag: String) {
        // With the stack cleared and this page not stacked, back from a bottom-bar page has no
        // earlier page to return to.
        activity.clearBackStack()
        activity.replaceFragment(fragment, fragmentTag, addToBackStack = false)
    }
}
