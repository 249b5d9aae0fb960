/*
 * Shows a quiz result summary in a list, with an ad slot at index five, and saves the results as a
 * PDF in Downloads. onCreate reads the quizzes and answers from the arguments. onViewCreated
 * builds displayItems, attaches the adapter and starts both a native ad load and a rewarded ad
 * load. The download button shows the rewarded ad when one is ready and saves once the reward is
 * earned; otherwise it saves at once. requestStorageAndSavePdf asks for storage permission only on
 * older releases, then generatePdf draws the pages and hands the document to savePdfToDownloads,
 * which writes it and closes it.
 */
package com.example.brivitra.ui.fragment

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.brivitra.data.model.Quiz
import com.example.brivitra.ui.adapter.QuizSummaryAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.skyclass.vidondavyatumbo.R

import java.io.File
import java.io.FileOutputStream

class QuizSummaryFragment : Fragment() {

    /**
     * Public so that RewardAdDownloadCallback can log under the same tag.
     */
    @JvmField
    val TAG = "QuizSummaryFragment"
    private lateinit var recyclerView: RecyclerView
    private lateinit var downloadButton: Button
    @JvmField
    var adapter: QuizSummaryAdapter? = null

    /**
     * Null until onCreate reads the arguments; if either this or answers is still null, the view
     * closes itself and generatePdf draws nothing.
     */
    private var quizzes: ArrayList<Quiz>? = null
    /**
     * Keyed by quiz id, and each value is compared with that quiz's answer to score it.
     */
    private var answers: HashMap<String, String>? = null

    @JvmField
    var nativeAd: NativeAd? = null
    @JvmField
    var rewardedAd: RewardedAd? = null

    /**
     * Index at which the ad placeholder is inserted, and also the fewest quizzes needed before a
     * placeholder is added.
     */
    private val MAX_AD_POSITION = 5
    @JvmField
    val AD_PLACEHOLDER_OBJECT = "AD_PLACEHOLDER_OBJECT"
    @JvmField
    val displayItems = ArrayList<Any>()

    /**
     * Registered as a field initializer because the Activity Result API only accepts registration
     * before the fragment is started; the callback either generates the PDF or reports the
     * refusal.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                generatePdf()
            } else {
                Toast.makeText(requireContext(), "Permission denied. Cannot save PDF.", Toast.LENGTH_SHORT).show()
            }
        }

    companion object {
        private const val ARG_QUIZZES = "arg_quizzes"
        private const val ARG_ANSWERS = "arg_answers"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // API 33 adds a typed overload, while older releases only have the deprecated untyped
            // one.
            this.quizzes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList(ARG_QUIZZES, Quiz::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList(ARG_QUIZZES)
            }

            this.answers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The safe cast makes answers null if the stored value is not a HashMap, and
                // onViewCreated then pops the screen; the key and value types are not checked.
                it.getSerializable(ARG_ANSWERS, HashMap::class.java) as? HashMap<String, String>
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(ARG_ANSWERS) as? HashMap<String, String>
            }

            Log.d(TAG, "Received ${quizzes?.size} quizzes and ${answers?.size} answers")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_quiz_summary, container, false)
        recyclerView = view.findViewById(R.id.summary_recycler_view)
        downloadButton = view.findViewById(R.id.button_download_summary_pdf)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentQuizzes = quizzes
        val currentAnswers = answers

        // Without both lists nothing can be shown or scored, so the fragment leaves the back stack
        // instead.
        if (currentQuizzes == null || currentAnswers == null) {
            Log.e(TAG, "Critical data missing, cannot show summary.")
            parentFragmentManager.popBackStack()
            return
        }

        // Cleared first because the fragment instance, and this list, outlive its view, so
        // onViewCreated can run again on the same list.
        displayItems.clear()
        displayItems.addAll(currentQuizzes)

        // Reserve a slot for the native ad once there are enough quizzes
        if (displayItems.size >= MAX_AD_POSITION) {
            displayItems.add(MAX_AD_POSITION, AD_PLACEHOLDER_OBJECT)
        }

        adapter = QuizSummaryAdapter(displayItems, currentAnswers)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // requireContext throws when the fragment is detached, so the load is skipped in that
        // case.
        if (context != null) {
            val adLoader = AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(FragmentResultCallback(this))
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.e(TAG, "Native ad failed to load: ${loadAdError.message}")
                        // indexOf returns -1 when no placeholder was added, so there is nothing to
                        // remove.
                        val adPosition = displayItems.indexOf(AD_PLACEHOLDER_OBJECT)
                        if (adPosition != -1) {
                            displayItems.removeAt(adPosition)
                            adapter?.notifyItemRemoved(adPosition)
                        }
                    }
                }).build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
        // Loaded up front so that an ad can already be ready when the button is tapped.
        loadRewardedAd()
        downloadButton.setOnClickListener {
            // The save runs from the reward listener, so it happens only when the reward is
            // earned. If the ad cannot be shown, RewardAdDownloadCallback saves instead.
            if (rewardedAd != null) {
                rewardedAd?.fullScreenContentCallback = RewardAdDownloadCallback(this)
                rewardedAd?.show(requireActivity()) { requestStorageAndSavePdf() }
            } else {
                Toast.makeText(requireContext(), "Please wait a moment for ads to be ready.", Toast.LENGTH_SHORT).show()
                requestStorageAndSavePdf()
            }
        }
    }

    /**
     * The load is asynchronous and rewardedAd is set only in its callback. It is called again
     * after each dismissal because a shown ad cannot be reused.
     */
    fun loadRewardedAd() {
        if (context == null) return
        RewardedAd.load(
            requireContext(),
            "YOUR_REWARDED_AD_UNIT_ID",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, "Rewarded ad failed to load: ${loadAdError.message}")
                    rewardedAd = null
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Rewarded ad was loaded successfully.")
                    rewardedAd = ad
                }
            }
        )
    }

    /**
     * 595 by 842 points is an A4 page. The pages are drawn top-down while a y position is kept as
     * the baseline for the next line.
     */
    fun generatePdf() {
        val currentQuizzes = quizzes ?: return
        val currentAnswers = answers ?: return
        Log.d(TAG, "Starting PDF generation for quiz results...")
        Toast.makeText(context, "Generating PDF...", Toast.LENGTH_SHORT).show()

        val pdfDocument = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas: Canvas = page.canvas

        val titlePaint = TextPaint().apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textSize = 20f }
        val scorePaint = TextPaint().apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textSize = 16f }
        val questionPaint = TextPaint().apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textSize = 12f }
        val answerPaint = TextPaint().apply { textSize = 12f }
        val correctPaint = TextPaint().apply { textSize = 12f; color = ContextCompat.getColor(requireContext(), R.color.correct_answer_color) }
        val incorrectPaint = TextPaint().apply { textSize = 12f; color = ContextCompat.getColor(requireContext(), R.color.incorrect_answer_color) }

        // For example, with 10 quizzes of which 7 stored answers equal quiz.answer, the header
        // reads "Your Score: 7 / 10".
        var userScore = 0
        currentQuizzes.forEach { quiz ->
            if (currentAnswers[quiz.id] == quiz.answer) {
                userScore++
            }
        }
        val scoreText = "Your Score: $userScore / ${currentQuizzes.size}"

        // The title baseline sits at y=40, the score at 80, and the first question starts at 130.
        var yPosition = 40f
        canvas.drawText("Quiz Results", 40f, yPosition, titlePaint)
        yPosition += 40f
        canvas.drawText(scoreText, 40f, yPosition, scorePaint)
        yPosition += 50f

        currentQuizzes.forEachIndexed { index, quiz ->
            if (yPosition > (canvas.height - 100)) {
                pdfDocument.finishPage(page)
                page = pdfDocument.startPage(pageInfo)
                canvas = page.canvas
                yPosition = 40f
            }
            val questionText = "Q${index + 1}: ${quiz.text}"
            val userAnswer = currentAnswers[quiz.id] ?: "Not Answered"
            val isCorrect = (userAnswer == quiz.answer)

            // 595 - 80 = 515 points of text width leaves a 40-point margin on each side.
            // StaticLayout wraps long questions across lines.
            val textWidth = canvas.width - 80
            val staticLayout = StaticLayout.Builder.obtain(questionText, 0, questionText.length, questionPaint, textWidth).build()
            // StaticLayout draws from the canvas origin, so the canvas is shifted to the
            // question's spot and restored afterwards.
            canvas.save()
            canvas.translate(40f, yPosition)
            staticLayout.draw(canvas)
            canvas.restore()
            // The y position moves down by the full wrapped height plus a 10-point gap, so a
            // three-line question pushes the answer further down than a one-line one.
            yPosition += staticLayout.height + 10

            canvas.drawText("Your Answer: $userAnswer", 50f, yPosition, answerPaint)
            yPosition += 20f

            if (isCorrect) {
                canvas.drawText("✔ Correct", 50f, yPosition, correctPaint)
            } else {
                canvas.drawText("❌ Incorrect", 50f, yPosition, incorrectPaint)
            }
            yPosition += 40f
        }

        // The last page must be finished before the document is written, and savePdfToDownloads
        // also closes the document.
        pdfDocument.finishPage(page)
        val fileName = "QuizResults_${System.currentTimeMillis()}.pdf"
        savePdfToDownloads(pdfDocument, fileName)
    }

    /**
     * From Android 10 the MediaStore insert needs no storage permission, so the PDF is generated
     * at once. Older releases need WRITE_EXTERNAL_STORAGE, and the launcher's callback continues
     * from there.
     */
    fun requestStorageAndSavePdf() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                generatePdf()
            }
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> {
                generatePdf()
            }
            // When a rationale is due, the reason is shown in a toast before the same request is
            // made again.
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) -> {
                Toast.makeText(context, "Storage permission is required to save the results as a PDF.", Toast.LENGTH_LONG).show()
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            else -> {
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Releases the native ad, drops the rewarded ad and detaches the adapter so the destroyed
     * views are not held. The lateinit views are reassigned by the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        nativeAd?.destroy()
        nativeAd = null
        rewardedAd = null
        recyclerView.adapter = null
        adapter = null
    }
}

/**
 * Writes a finished PDF to Downloads under [fileName], tells the user how it went, and closes it.
 * The quiz results and a post's download are both saved here.
 */
internal fun Fragment.savePdfToDownloads(pdfDocument: PdfDocument, fileName: String) {
    try {
        // From Android 10 the file is created through MediaStore with a relative Downloads path,
        // instead of by a direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            val contentResolver = requireActivity().contentResolver
            // A null URI is turned into an exception, so it ends in the catch block's failure
            // toast.
            val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: throw Exception("MediaStore URI was null.")
            contentResolver.openOutputStream(uri).use { pdfDocument.writeTo(it) }
            Toast.makeText(context, "PDF saved to Downloads folder.", Toast.LENGTH_LONG).show()
        } else {
            // On older releases the file is written straight into the public Downloads directory,
            // which needs the storage permission requested earlier.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
            FileOutputStream(file).use { pdfDocument.writeTo(it) }
            Toast.makeText(context, "PDF saved to Downloads folder.", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Log.e(javaClass.simpleName, "Error saving PDF", e)
        Toast.makeText(context, "Failed to save PDF: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        pdfDocument.close()
    }
}
