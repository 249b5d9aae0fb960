/*
 * Hosts the app's single screen: a toolbar, a bottom navigation bar, two banner ads and a
 * container that holds a WebViewFragment, which starts at a bundled HTML page on a fresh launch. A
 * back press, from the key or the toolbar button, first goes through the web view's history, then
 * pops the fragment back stack, and finishes the activity if neither applies. Interstitial ads are
 * loaded one at a time and timed by a main-thread Handler. Every task posted to that Handler is
 * cleared on pause, on destroy and on each reschedule, and the timing is set up again on resume.
 */
package com.example.brivitra

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import com.example.brivitra.handlers.ThemeHandler
import com.example.brivitra.ui.fragment.WebViewFragment
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.skyclass.vidondavyatumbo.R
import brivitra.navigation.BottomNavigationListener
import brivitra.navigation.NavigationTask

@RequiresApi
class MainActivity : AppCompatActivity() {

    private val tag = "MainActivity"
    private val adTag = "AdLogic" // Tag maalum kwa ajili ya ma-Ads

    // --- Views ---
    private lateinit var toolbar: MaterialToolbar
    lateinit var bottomNav: BottomNavigationView
    private lateinit var topAdView: AdView
    private lateinit var bottomAdView: AdView

    // --- AdMob ---
    private var interstitialAd: InterstitialAd? = null
    /**
     * Holds the time in ms of the last interstitial dismissal, or of onCreate before any ad has
     * shown. scheduleInterstitialAd measures its interval from this value.
     */
    private var lastAdShownTime: Long = 0
    /**
     * Becomes true after the first dismissed interstitial and is never set back, which raises the
     * interval from 60 000 ms to 180 000 ms.
     */
    private var extendedAdInterval = false

    private val navigationDelegate by lazy { NavigationDelegate() }
    private val themeHandler by lazy { ThemeHandler() }
    /**
     * The retry task and the timing tasks share this main-looper handler, so
     * removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object { const val initialIndex = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Starting the clock here makes the first interstitial wait a full interval after launch
        // instead of showing at once.
        lastAdShownTime = System.currentTimeMillis()

        toolbar = findViewById(R.id.toolbar)
        bottomNav = findViewById(R.id.bottom_navigation)
        topAdView = findViewById(R.id.topAdView)
        bottomAdView = findViewById(R.id.bottomAdView)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { navigationDelegate.navigateUp() }
        // The navigation button shows while the back stack holds a page to go back to.
        supportFragmentManager.addOnBackStackChangedListener { updateToolbar() }

        // Runs before the first page is added, so on a fresh launch the container is still empty
        // and the home item is selected.
        setupBottomNav()

        Log.d(adTag, "Requesting banner ads.")
        // Both banners use one request object; each listener hides its banner on failure and shows
        // it once it loads.
        val adRequest = AdRequest.Builder().build()

        topAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e(adTag, "Top Banner Ad failed to load: ${adError.message}")
                topAdView.visibility = View.GONE
            }
            override fun onAdLoaded() {
                Log.i(adTag, "Top Banner Ad loaded successfully.")
                topAdView.visibility = View.VISIBLE
            }
        }

        bottomAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e(adTag, "Bottom Banner Ad failed to load: ${adError.message}")
                bottomAdView.visibility = View.GONE
            }
            override fun onAdLoaded() {
                Log.i(adTag, "Bottom Banner Ad loaded successfully.")
                bottomAdView.visibility = View.VISIBLE
            }
        }

        topAdView.loadAd(adRequest)
        bottomAdView.loadAd(adRequest)

        loadInterstitialAd()
        scheduleInterstitialAd()

        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment and its back stack.
        if (savedInstanceState == null) {
            showWebPage("file:///android_asset/html/index.html")
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Web history takes priority: if the WebView can go back, the press is consumed
                // here.
                val webViewFragment = supportFragmentManager.findFragmentById(R.id.webViewContainer) as? WebViewFragment
                webViewFragment?.let {
                    if (it.webView.canGoBack()) {
                        Log.d(it.TAG, "handleBackPressed: Going back in WebView history.")
                        it.webView.goBack()
                        return
                    } else { Log.d(it.TAG, "handleBackPressed: WebView cannot go back. Letting Activity handle it.") }
                }
                // Next comes the fragment back stack. After a pop, a NavigationTask with code 1 is
                // posted to the content view, so it runs on a later pass of the main loop. If the
                // pop throws IllegalStateException, the activity finishes unless it is already
                // finishing.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    try {
                        supportFragmentManager.popBackStackImmediate()
                        findViewById<View>(android.R.id.content).post(NavigationTask(this@MainActivity, 1))
                    } catch (e: IllegalStateException) {
                        if (!isFinishing) { finish() }
                    }
                } else { finish() }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_toolbar_menu, menu)
        return true
    }

    /**
     * Clearing the handler stops any pending retry or timing task from running against a destroyed
     * activity.
     */
    override fun onDestroy() {
        topAdView.destroy()
        bottomAdView.destroy()
        handler.removeCallbacksAndMessages(null)
        interstitialAd = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_theme -> {
                with(themeHandler) {
                    // Toggles between night and day; any other mode, such as follow-system,
                    // becomes day.
                    AppCompatDelegate.getDefaultNightMode().let {
                        when (it) {
                            AppCompatDelegate.MODE_NIGHT_NO -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                            AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        }
                    }
                }
                true
            }
            R.id.action_share -> {
                try {
                    val playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.ulcerapp"

                    // Shares the store link as plain text through a chooser. If starting the
                    // chooser throws, a NavigationTask with code 0 runs on the UI thread instead.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        setType("text/plain")
                        putExtra(Intent.EXTRA_TEXT, "Check out this amazing app:\n$playStoreUrl")
                        putExtra(Intent.EXTRA_SUBJECT, "Vidonda vya Tumbo na matibabu")
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share App Link via"))

                } catch (e: Exception) {
                    runOnUiThread(NavigationTask(this, 0))
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        topAdView.pause()
        bottomAdView.pause()
        // Pausing drops every pending ad timer; onResume calls scheduleInterstitialAd to set them
        // again from lastAdShownTime.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        topAdView.resume()
        bottomAdView.resume()
        scheduleInterstitialAd()
    }

    /**
     * Popping the first entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and every
     * entry above it, which empties the stack. popBackStack only queues the pop; it does not run
     * it immediately.
     */
    internal fun clearBackStack() {
        try { if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }} catch (e: IllegalStateException) { Log.w(tag, "Error clearing back stack", e) }
    }

    /**
     * Returns early while an ad is held, so at most one interstitial is kept at a time.
     */
    internal fun loadInterstitialAd() {
        if (interstitialAd != null) return
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed load posts a NavigationTask with code 4 after 30 000 ms; a reschedule
                // or onPause before then cancels it.
                Log.e(adTag, "Interstitial Ad failed to load. Retrying in 30s. Error: ${adError.message}")
                interstitialAd = null
                handler.postDelayed(NavigationTask(this@MainActivity, 4), 30000)
            }
            override fun onAdLoaded(ad: InterstitialAd) {
                Log.i(adTag, "Interstitial Ad loaded successfully.")
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    // When a shown ad closes, the clock restarts, the interval widens, and the
                    // next ad is fetched and timed.
                    override fun onAdDismissedFullScreenContent() {
                        if (!extendedAdInterval) { extendedAdInterval = true }
                        lastAdShownTime = System.currentTimeMillis()
                        interstitialAd = null
                        loadInterstitialAd()
                        scheduleInterstitialAd()
                    }
                    // A failed show drops the ad and fetches another, without restarting the clock
                    // or scheduling a new check.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        loadInterstitialAd()
                    }
                }
            }
        })
    }

    /**
     * Cancels every pending handler task, then shows the held ad if the interval has passed, or
     * posts a follow-up. Example: the interval is not extended and the last ad closed 20 000 ms
     * ago, so the interval is 60 000 ms and a code-3 task is posted in 40 000 ms. If 70 000 ms
     * have passed but no ad is held, a load starts and a code-2 task is posted in 5 000 ms.
     */
    internal fun scheduleInterstitialAd() {
        // While the activity is finishing, nothing new is posted and pending tasks stay as they
        // are.
        if (isFinishing) return
        handler.removeCallbacksAndMessages(null)
        val interval = if (extendedAdInterval) 180_000L else 60_000L
        val elapsedTime = System.currentTimeMillis() - lastAdShownTime
        if (elapsedTime >= interval) {
            interstitialAd?.show(this) ?: run {
                loadInterstitialAd()
                handler.postDelayed(NavigationTask(this@MainActivity, 2), 5000)
            }
        } else { handler.postDelayed(NavigationTask(this@MainActivity, 3), interval - elapsedTime) }
    }

    /**
     * Clears the back stack first so the new page becomes the only root. The URL is passed under
     * the key arg_url, and this page itself is not added to the back stack.
     */
    internal fun showWebPage(url: String) {
        clearBackStack()
        val webViewFragment = WebViewFragment().apply { arguments = Bundle().also { it.putString("arg_url", url) } }
        replaceFragment(webViewFragment, "webview_fragment", addToBackStack = false)
    }

    internal fun replaceFragment(fragment: Fragment, fragmentTag: String, addToBackStack: Boolean) {
        supportFragmentManager.inTransaction {
            replace(R.id.webViewContainer, fragment, fragmentTag)
            if (addToBackStack) { addToBackStack(fragmentTag) }
        }
    }

    /**
     * The fragment-ktx commit extension opens a transaction, applies the block and then commits
     * it.
     */
    private inline fun FragmentManager.inTransaction(action: FragmentTransaction.() -> Unit) {
        commit { action() }
    }

    /**
     * The toolbar's title follows the given bottom item, by default the selected one.
     */
    internal fun updateToolbar(item: MenuItem? = bottomNav.menu.findItem(bottomNav.selectedItemId)) {
        // The default argument is evaluated on each call, so the no-argument call from the
        // back-stack listener reads the item that is selected at that moment.
        supportActionBar?.title = item?.title
        supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }

    /**
     * The toolbar's navigation button goes back the way the back key does.
     */
    inner class NavigationDelegate {
        fun navigateUp() = onBackPressedDispatcher.onBackPressed()
    }

    private fun setupBottomNav()
    {
        val listener = BottomNavigationListener(this)
        with(bottomNav) {
            setOnItemSelectedListener(listener)
            // The home item is selected only when both the container and the back stack are empty.
            // The listener is attached first so that this selection reaches it.
            if (supportFragmentManager.findFragmentById(R.id.webViewContainer) == null &&
                supportFragmentManager.backStackEntryCount == 0
            ) {
                selectedItemId = R.id.nav_home
            }
        }
    }
}
