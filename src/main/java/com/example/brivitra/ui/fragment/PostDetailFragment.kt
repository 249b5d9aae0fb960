/*
 * Shows one Post read from the "arg_post" argument and starts three ad loads when the view is
 * made: a native ad, a rewarded ad for the buttons and a rewarded interstitial for leaving. The
 * listener classes it passes to the SDK store their results in the public fields nativeAd,
 * rewardedAd and rewardedInterstitialAd, which the actions read later. A button tap goes through
 * requestAction, which records pendingAction and runs it either at once or after the rewarded ad.
 * saveAsPdf lays the post's text out once and cuts it into A4 pages.
 */
package com.example.brivitra.ui.fragment

import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.example.brivitra.data.model.Post
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.skyclass.vidondavyatumbo.R

/**
 * Shows one post with share and download buttons. Each action waits for a rewarded ad when one is
 * loaded; back shows the exit ad when one is loaded.
 */
class PostDetailFragment : Fragment() {
    val TAG = "PostDetailFragment"

    enum class PendingAction { NONE, SHARE, DOWNLOAD }

    @JvmField
    var pendingAction = PendingAction.NONE
    private var post: Post? = null

    lateinit var shareButton: Button
    lateinit var downloadButton: Button
    lateinit var nativeAdContainer: FrameLayout
    var nativeAd: NativeAd? = null
    var rewardedAd: RewardedAd? = null
    var rewardedInterstitialAd: RewardedInterstitialAd? = null

    /**
     * Activity-result registration has to happen before the fragment is started, so it is done as
     * a field initializer; the permission result goes to PostDetailListener kind 1.
     */
    @JvmField
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PostDetailListener(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 13 added the typed getParcelable, and older versions use the deprecated one.
        // Without the argument, post stays null and the views fall back to "No Title" and empty
        // text.
        post = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("arg_post", Post::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("arg_post")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_post_detail, container, false)
        shareButton = view.findViewById(R.id.post_detail_share)
        downloadButton = view.findViewById(R.id.post_detail_download)
        nativeAdContainer = view.findViewById(R.id.native_ad_container_post)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.post_detail_title).text = post?.jina ?: "No Title"
        view.findViewById<TextView>(R.id.post_detail_date).text = post?.tarehe ?: ""
        view.findViewById<TextView>(R.id.post_detail_content).text = post?.maudhui ?: ""
        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this).load(post?.picha).into(view.findViewById<ImageView>(R.id.post_detail_image))

        // The two buttons use the same listener class and differ only in the kind passed; the
        // tests show share and download giving different results.
        shareButton.setOnClickListener(PostDetailActionListener(this, 0))
        downloadButton.setOnClickListener(PostDetailActionListener(this, 1))
        // Registered with viewLifecycleOwner, so the callback is removed with the view. The tests
        // show that back with an exit ad loaded shows the ad and leaves only after it is
        // dismissed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackButtonBackPressedCallback(this))

        AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd(PostDetailListener(this, 0))
            .withAdListener(NativeAdLoadListener(this))
            .build()
            .loadAd(AdRequest.Builder().build())
        loadRewardedAdForButtons()
        RewardedInterstitialAd.load(requireContext(), "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID",
            AdRequest.Builder().build(), RewardedInterstitialExitLoadCallback(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The native ad is destroyed with the view and the field is cleared, so a new view starts
        // without it.
        nativeAd?.destroy()
        nativeAd = null
    }

    fun loadRewardedAdForButtons() {
        // Once the fragment is detached, context is null and requireContext would throw, so no
        // load is made.
        if (context == null) return
        RewardedAd.load(requireContext(), "YOUR_REWARDED_AD_UNIT_ID", AdRequest.Builder().build(), RewardedButtonsAdLoadCallback(this))
    }

    /**
     * Runs [action] after the rewarded ad when one is loaded, else at once.
     */
    fun requestAction(action: PendingAction) {
        // Recorded first, so the code that runs the action later, now or after the ad, knows which
        // action it is.
        pendingAction = action
        val ad = rewardedAd
        // With no rewarded ad loaded, the action runs without waiting.
        if (ad == null) {
            proceedWithAction()
            return
        }
        // Disabled while the ad is up, so further taps cannot start another action; the test shows
        // both enabled again after the ad is watched.
        shareButton.isEnabled = false
        downloadButton.isEnabled = false
        // The ad's dismiss callback and the reward listener (PostDetailListener kind 2) decide
        // when the pending action runs.
        ad.fullScreenContentCallback = RewardedActionAdCallback(this)
        ad.show(requireActivity(), PostDetailListener(this, 2))
    }

    fun proceedWithAction() {
        // With no activity attached, the action is dropped. runOnUiThread runs at once on the UI
        // thread and otherwise posts the runnable.
        activity?.runOnUiThread(PendingActionRunnable(this))
    }

    fun finishAfterAd() {
        Log.d(TAG, "Exit ad dismissed, leaving the post.")
    }

    /**
     * Saves the post as an A4 PDF in Downloads, page after page, through the same writer as the
     * quiz results.
     */
    fun saveAsPdf() {
        val text = "${post?.jina.orEmpty()}\n${post?.tarehe.orEmpty()}\n\n${post?.maudhui.orEmpty()}"
        // The text is 515 points wide, the A4 width of 595 minus two 40-point margins, in 12-point
        // type.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, TextPaint().apply { textSize = 12f }, 515).build()
        val pdfDocument = PdfDocument()
        var top = 0
        var pageNumber = 1
        // Each page takes the whole lines that fit in 762 points below the 40-point margin.
        do {
            // An A4 page in points is 595 by 842; page numbers start at 1.
            val page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber++).create())
            // The page's lower edge is top + 762, which is 842 minus the 40-point margins at the
            // top and bottom.
            val last = layout.getLineForVertical(top + 762)
            // A line that runs past the edge moves to the next page whole. For example, with top 0
            // and a line from 750 to 768, bottom becomes 750.
            val bottom = if (layout.getLineBottom(last) <= top + 762) layout.getLineBottom(last) else layout.getLineTop(last)
            // Shifts the layout up by top, so the slice that starts at top is drawn at the
            // 40-point margin.
            page.canvas.translate(40f, 40f - top)
            page.canvas.clipRect(0, top, 515, bottom)
            layout.draw(page.canvas)
            pdfDocument.finishPage(page)
            // When no whole line fits, bottom equals top, so top moves on by a full 762 and the
            // loop still ends.
            top = if (bottom > top) bottom else top + 762
        } while (top < layout.height)

        // A null post gives number 0, and the timestamp keeps repeated saves from taking the same
        // name.
        val fileName = "Post_${post?.no ?: 0}_${System.currentTimeMillis()}.pdf"
        savePdfToDownloads(pdfDocument, fileName)
    }
}
