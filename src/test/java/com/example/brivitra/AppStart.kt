package com.example.brivitra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import com.example.brivitra.AppTestSupport.texts
import com.skyclass.vidondavyatumbo.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: MainActivity against the content backend stand-in (sample data),
 * then each bottom item named in -Dpages (ids, comma-separated) is tapped in turn. Each screen is
 * printed and drawn into target/screens/<item>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class AppStart : AppTest() {
    @Test
    fun start() {
        val activity = AppTestSupport.startMain()
        println("Content backend stand-in: ${AppTestSupport.backend.url()}")
        // Defaults to nav_home, and blank entries are dropped: "category1, ,Tag" gives [category1,
        // Tag].
        val pages = System.getProperty("pages", "nav_home").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (page in pages) {
            // getIdentifier returns 0 for a name that is not an id in the app's package.
            val itemId = activity.resources.getIdentifier(page, "id", activity.packageName)
            AppTestSupport.select(activity, itemId)
            // Lets the stand-in answer and the lists fill.
            repeat(100) { AppTestSupport.idleUntil { true }; Thread.sleep(5) }
            show(activity, page)
        }
    }

    private fun show(activity: MainActivity, page: String) {
        val root = activity.window.decorView
        println("=== ${activity.supportActionBar?.title}")
        val menu = activity.bottomNav.menu
        // The selected item is printed in brackets, for example "[Category 2]".
        println("Bottom items: " + (0 until menu.size()).joinToString("  ") {
            val item = menu.getItem(it)
            if (item.itemId == activity.bottomNav.selectedItemId) "[${item.title}]" else "${item.title}"
        })
        val content = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer)
        println("Page: ${content?.javaClass?.simpleName}")
        // Only a page that holds a WebView has a URL to print.
        val webView = content?.view?.findViewById<WebView>(R.id.fragmentWebView)
        if (webView != null) {
            val url = shadowOf(webView).lastLoadedUrl
            println("WebView: $url")
            // Asset pages are read back from the APK's assets and printed with tags turned into
            // spaces and whitespace collapsed.
            if (url.startsWith("file:///android_asset/")) {
                val html = activity.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
                println(html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim())
            }
        }
        content?.view?.let { texts(it).forEach { text -> println("  $text") } }
        // A dialog is printed only while it is still showing, such as the category error dialog.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
        }
        // Drawing the decor view puts the toolbar and bottom bar in the PNG as well; the NATIVE
        // graphics mode makes the pixels real.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$page.png")
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
