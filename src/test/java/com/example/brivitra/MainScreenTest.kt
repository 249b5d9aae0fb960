package com.example.brivitra

import android.os.Looper
import android.view.View
import com.example.brivitra.AppTestSupport.startMain
import com.example.brivitra.ui.fragment.WebViewFragment
import com.skyclass.vidondavyatumbo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    @Test
    fun startShowsHomePage() {
        val activity = startMain()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home", activity.supportActionBar?.title)
        assertEquals(R.id.nav_home, activity.bottomNav.selectedItemId)
        assertEquals(listOf("Home", "Category 1", "Category 2", "Tag", "Quiz"),
            (0 until activity.bottomNav.menu.size()).map { activity.bottomNav.menu.getItem(it).title.toString() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.topAdView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomAdView).visibility)
        val page = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer) as WebViewFragment
        assertEquals("file:///android_asset/html/index.html", shadowOf(page.webView).lastLoadedUrl)
    }
}
