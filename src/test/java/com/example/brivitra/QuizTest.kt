/*
 * Exercises the quiz page end to end: opening it from the bottom menu, picking options in a
 * recycled list, scoring on submit, clearing and refetching on try again, the summary with its PDF
 * export and back navigation, and the offline and failed-fetch dialogs. Helpers keep the current
 * activity in a field and read whichever fragment is in the web view container at the moment,
 * since the page is replaced as the flow moves on. The summary adapter is also bound directly to
 * check its numbering around an ad row and its answer lookup by option id. A last test gives the
 * fragment a ready rewarded ad and checks that the summary waits until it is watched.
 */
package com.example.brivitra

import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.brivitra.AppTestSupport.idleUntil
import com.example.brivitra.AppTestSupport.rowTexts
import com.example.brivitra.AppTestSupport.select
import com.example.brivitra.AppTestSupport.startMain
import com.example.brivitra.data.model.Option
import com.example.brivitra.data.model.Quiz
import com.example.brivitra.ui.adapter.QuizSummaryAdapter
import com.example.brivitra.ui.fragment.QuizFragment
import com.example.brivitra.ui.fragment.QuizSummaryFragment
import com.skyclass.vidondavyatumbo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuizTest : AppTest() {
    /**
     * Set by openQuiz or at the start of a test; page and list read it, so they must be called
     * after it is set.
     */
    private lateinit var activity: MainActivity

    /**
     * Looks the fragment up on each call rather than caching it, because submit, the summary and
     * back swap the fragment in the container.
     */
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.webViewContainer)!!

    private fun list(id: Int) = page().requireView().findViewById<RecyclerView>(id)

    private fun openQuiz(): QuizFragment {
        activity = startMain()
        select(activity, R.id.nav_quiz)
        val quiz = page() as QuizFragment
        // Questions arrive asynchronously; waiting for a non-empty list makes rows bindable before
        // any pick.
        idleUntil { quiz.quizzes.isNotEmpty() }
        return quiz
    }

    private fun options(row: Int): RadioGroup {
        rowTexts(list(R.id.quiz_recycler_view))
        // getChildAt counts laid-out child views, not adapter positions, so row means a visible
        // child.
        return list(R.id.quiz_recycler_view).getChildAt(row).findViewById(R.id.quiz_options_group)
    }

    /** Picks option [option] (0-based) of the question in row [row]. */
    private fun pick(row: Int, option: Int) = (options(row).getChildAt(option) as RadioButton).performClick()

    /**
     * The cast fails if the newest dialog is not an AppCompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun submit(): AlertDialog {
        // The score dialog appears only once the looper runs; the newest dialog is returned so the
        // caller can press one of its buttons.
        page().requireView().findViewById<TextView>(R.id.quiz_submit_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return latestDialog()
    }

    @Test
    fun quizShowsQuestionsWithOptionsAndRecordsPicks() {
        val quiz = openQuiz()
        val rows = rowTexts(list(R.id.quiz_recycler_view))
        // Row text joins the question and its options with " | ".
        assertEquals("Ni kiungo gani husaga chakula? | Tumbo | Moyo | Mapafu", rows[0])
        // Seven items, the same count the score dialog later uses as its total.
        assertEquals(7, list(R.id.quiz_recycler_view).adapter!!.itemCount)
        // Option indexes are 0-based while ids are 1-based: picking index 1 then 0 of the first
        // question leaves only the last pick, q1o1.
        pick(0, 1)
        pick(0, 0)
        pick(1, 1)
        assertEquals(mapOf("q1" to "q1o1", "q2" to "q2o2"), quiz.selectedAnswers)
        // Scrolling away and back binds recycled rows to other questions; each pick stays its own.
        val view = list(R.id.quiz_recycler_view)
        // An exact size makes the RecyclerView lay out only a screenful and recycle rows when
        // scrolled; the 20 000 px scroll overshoots to the end and back to the top.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 600)
        view.scrollBy(0, 20000)
        view.scrollBy(0, -20000)
        assertEquals(mapOf("q1" to "q1o1", "q2" to "q2o2"), quiz.selectedAnswers)
        // The second question's second button is checked again after rebinding, matching q2o2.
        assertEquals(options(1).getChildAt(1).id, options(1).checkedRadioButtonId)
    }

    @Test
    fun submitScoresTryAgainClearsAndSummaryShowsEachAnswer() {
        val quiz = openQuiz()
        pick(0, 0) // right
        pick(1, 0) // wrong
        var dialog = submit()
        // One right answer out of 7, as the wrong and unanswered questions add nothing.
        assertEquals("You scored 1 out of 7", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The negative button is try again: answers are cleared and the questions fetched anew.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(quiz.selectedAnswers.isEmpty())
        // The refetched list is bound again with no option checked.
        idleUntil { options(0).checkedRadioButtonId == -1 }

        pick(0, 0)
        pick(1, 0)
        dialog = submit()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val summary = page() as QuizSummaryFragment
        val rows = rowTexts(list(R.id.summary_recycler_view))
        // Summary rows hold number, question, the user's answer and the right answer, with "No
        // Answer" where nothing was picked.
        assertEquals("1. | Ni kiungo gani husaga chakula? | Tumbo | Tumbo", rows[0])
        assertEquals("2. | Maji mangapi kwa siku yanashauriwa? | Glasi 1 | Glasi 8", rows[1])
        assertEquals("3. | Tunda lipi lina vitamini C kwa wingi? | No Answer | Chungwa", rows[2])
        val icon = list(R.id.summary_recycler_view).getChildAt(0).findViewById<ImageView>(R.id.summary_status_icon)
        // A right answer gets the check icon, checked through the resource the drawable was
        // created from.
        assertEquals(R.drawable.ic_check, shadowOf(icon.drawable).createdFromResId)

        summary.requireView().findViewById<TextView>(R.id.button_download_summary_pdf).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PDF saved to Downloads folder.", ShadowToast.getTextOfLatestToast())
        // The PDF is written through the content resolver; its display name carries a number, so
        // only its pattern is checked.
        val saved = shadowOf(activity.contentResolver).insertStatements.last().contentValues
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("QuizResults_\\d+\\.pdf")))

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page() is QuizFragment)
        assertEquals(R.id.nav_quiz, activity.bottomNav.selectedItemId)
    }

    @Test
    fun summaryNumbersPastTheAdRowAndLooksUpAnswersById() {
        val options = listOf(Option("a", "Ndiyo"), Option("b", "Hapana"))
        // Six questions, each with options a and b and a as the right one; the ad marker inserted
        // at index 5 moves the sixth question to position 6.
        val items = ArrayList<Any>((1..6).map { Quiz("q$it", null, "Swali $it", options, "a") })
        items.add(5, "AD_PLACEHOLDER_OBJECT")
        // q6 maps to b, a real option, and q1 to zz, which no option has.
        val adapter = QuizSummaryAdapter(items, mapOf("q6" to "b", "q1" to "zz"))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun bind(position: Int): QuizSummaryAdapter.SummaryViewHolder {
            // Each call creates and binds a new holder of the position's view type, so each
            // assertion reads a freshly bound row.
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position)) as QuizSummaryAdapter.SummaryViewHolder
            adapter.bindViewHolder(holder, position)
            return holder
        }
        // Position 6 shows "6." rather than "7.", so the ad row is left out of the numbering.
        assertEquals("6.", bind(6).numberText.text.toString())
        assertEquals("Hapana", bind(6).userAnswerText.text.toString())
        // An option id the question lacks shows as no answer.
        assertEquals("No Answer", bind(0).userAnswerText.text.toString())
        assertEquals("Ndiyo", bind(0).correctAnswerText.text.toString())
    }

    @Test
    fun offlineShowsNoInternetAndAFailedFetchOffersRetry() {
        activity = startMain()
        // Marked offline, so selecting the quiz shows the no-internet dialog.
        AppTestSupport.online(activity, false)
        select(activity, R.id.nav_quiz)
        var dialog = latestDialog()
        assertEquals("Please check your internet connection.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        AppTestSupport.online(activity, true)
        val quiz = page() as QuizFragment
        // Inside this block backend calls fail, so the forced refresh ends with an error dialog
        // and the empty-list message.
        AppTestSupport.whileBackendDown {
            quiz.fetchQuizData(isRefresh = true)
            // Waits for a different dialog object, since the no-internet dialog stays the latest
            // until the error arrives.
            idleUntil { latestDialog() !== dialog }
            dialog = latestDialog()
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Error fetching quiz"))
            assertEquals("No quiz questions found.", page().requireView().findViewById<TextView>(R.id.quiz_message_text).text.toString())
        }
        // The positive button retries; outside the failing block the fetch succeeds and all 7
        // questions load.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { quiz.quizzes.size == 7 }
    }

    @Test
    fun aLoadedRewardedAdPlaysBeforeTheSummary() {
        val quiz = openQuiz()
        val ad = LoadedRewardedAd()
        // The fragment is given a ready ad directly instead of loading one.
        quiz.rewardedAd = ad
        submit().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // While the ad is up the quiz page stays; the summary opens only after watch is called.
        assertSame(quiz, page())
        ad.watch()
        assertTrue(page() is QuizSummaryFragment)
    }
}
