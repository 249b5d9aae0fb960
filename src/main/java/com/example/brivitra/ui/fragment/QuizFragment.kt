/*
 * Fetches quiz questions over the network, shows them in a list with a native ad after each block
 * of five questions, and can open a summary screen with the chosen answers. fetchQuizData checks
 * connectivity, calls QuizApiHandler, stores the questions in quizzes and requests a batch of
 * native ads. Once the ads have all answered, updateQuizList merges questions and ads into the
 * adapter, and refreshUi sets what is visible. quizzes, selectedAnswers, nativeAds and rewardedAd
 * are shared state, readable from outside through @JvmField. summaryAdCallback, attached to the
 * rewarded ad, opens the summary through showSummary once that ad closes or fails to show.
 */
package com.example.brivitra.ui.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.brivitra.data.QuizApiHandler
import com.example.brivitra.data.model.Quiz
import com.example.brivitra.ui.adapter.QuizAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.skyclass.vidondavyatumbo.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The API 23 floor matches ConnectivityManager.activeNetwork and getNetworkCapabilities, which the
 * connectivity checks below call and which only exist from that level.
 */
@RequiresApi(Build.VERSION_CODES.M)
class QuizFragment : Fragment() {
    @JvmField
    val logTag = "QuizFragment"
    /**
     * Used twice: an ad follows every fifth question, and the question count divided by this value
     * sets how many native ads to request, so 12 questions request 2 ads.
     */
    private val quizzesPerAd = 5

    /**
     * Holds native ads in arrival order; updateQuizList takes them by index. They are destroyed
     * and cleared before each new batch and in onDestroyView.
     */
    @JvmField
    val nativeAds = mutableListOf<NativeAd>()


    /**
     * These views are bound in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException, which is why UI helpers return early when the fragment
     * is not added.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    private lateinit var submitButton: Button

    private lateinit var adapter: QuizAdapter
    /**
     * Created on the first fetch and reused for every refresh and retry.
     */
    private val apiHandler: QuizApiHandler by lazy { QuizApiHandler() }
    @JvmField
    var quizzes: List<Quiz> = emptyList()
    /**
     * Insertion-ordered map keyed by String. It is cleared at the start of each fetch and handed
     * to the adapter as the same instance, so answers recorded through the adapter show up here.
     */
    @JvmField
    val selectedAnswers = linkedMapOf<String, String>()
    /**
     * Null means no ad is held; loadRewardedAd only sends a request while it is null.
     */
    @JvmField
    var rewardedAd: RewardedAd? = null

    /**
     * Set on the rewarded ad before it shows, so that the summary opens only after the ad is
     * dismissed or fails to show.
     */
    @JvmField
    val summaryAdCallback = object : FullScreenContentCallback() {
        // Opens the summary once the user closes the ad, then asks for a new rewarded ad.
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            showSummary()
            loadRewardedAd() // Preload next one
        }

        // A failed show does not block the user: the summary opens anyway, but no new ad is
        // requested on this path.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            Log.e(logTag, "Rewarded ad failed to show: ${adError.message}")
            // Still show summary even if ad fails to show
            showSummary()
        }
    }

    /**
     * Only inflates and binds views; adapter, listeners and the first load are set up in
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate your layout
        val view = inflater.inflate(R.layout.fragment_quiz, container, false)

        // Find views *within the inflated view*
        swipeRefreshLayout = view.findViewById(R.id.quiz_swipe_refresh)
        recyclerView = view.findViewById(R.id.quiz_recycler_view)
        progressBar = view.findViewById(R.id.quiz_progress)
        messageTextView = view.findViewById(R.id.quiz_message_text)
        submitButton = view.findViewById(R.id.quiz_submit_button)

        return view
    }

    // *** Use onViewCreated for setup logic after view exists ***
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep track of the selected answer locally
        adapter = QuizAdapter(QuizOptionHandler(0, this))

        // A new adapter is made each time the view is created, so a recreated view does not reuse
        // the old item list.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // The swipe path skips the progress bar; fetchQuizData stops the swipe spinner on each of
        // its exits.
        swipeRefreshLayout.setOnRefreshListener {
            fetchQuizData(isRefresh = true)
        }

        // Scores the answers and offers the summary or another try.
        submitButton.setOnClickListener(ClickHandler(0, this))

        // Load initial quiz data
        fetchQuizData()
        // Requested right away so an ad can already be held when the summary is wanted.
        loadRewardedAd()
    }
    /**
     * The native ads are tied to views that are now gone, so they are released here. Dropping
     * rewardedAd lets the next onViewCreated request a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clean up ad resources to prevent memory leaks
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()
        rewardedAd = null
    }
    /**
     * Merges quizzes with ads and updates the adapter.
     */
    private fun updateQuizList() {
        if (!isAdded) return

        val finalList = mutableListOf<Any>()
        var adIndex = 0

        // Worked example: with 12 questions and 2 ads, indices 4 and 9 pass the modulo test, so
        // ads follow the 5th and 10th questions, giving 14 items. With only 1 ad, only the 5th
        // gets one. Questions after the last full block of five get no ad.
        quizzes.forEachIndexed { index, quiz ->
            finalList.add(quiz)
            if ((index + 1) % quizzesPerAd == 0 && adIndex < nativeAds.size) {
                finalList.add(nativeAds[adIndex])
                adIndex++
            }
        }

        Log.d(logTag, "Displaying merged list. Quizzes: ${quizzes.size}, Ads: $adIndex")
        // The item list mixes Quiz and NativeAd objects, so it is typed as Any.
        adapter.items = finalList
        adapter.selectedAnswers = selectedAnswers // Ensure selected answers are passed
        // The whole list was replaced, so every row is rebound.
        adapter.notifyDataSetChanged()
        refreshUi()
    }


    /**
     * Flow: connectivity check, then the API call in a coroutine. On success, native ads load and
     * then updateQuizList runs; on failure, a retry dialog opens and the list is emptied.
     * isRefresh decides whether the progress bar or the swipe spinner is the loading sign.
     */
    fun fetchQuizData(isRefresh: Boolean = false) {
        val isConnected = run {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager?.activeNetwork
                val capabilities = connectivityManager?.getNetworkCapabilities(network)
                // Comparing with true turns a null manager, null network or missing capabilities
                // into "not connected".
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                connectivityManager?.activeNetworkInfo?.isConnected ?: false
            }
        }

        if (!isConnected) {
            // The retry captures isRefresh, so a retry keeps the same loading mode.
            val retryAction = {
                fetchQuizData(isRefresh = isRefresh)
            }
            if (isAdded) { // Check isAdded before showing dialog
                val title = "No Internet"
                val message = "Please check your internet connection."
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(title)
                builder.setMessage(message)
                builder.setPositiveButton("Retry") { dialog, which ->
                    retryAction() // Execute the retry lambda
                }
                builder.setNegativeButton("Cancel", null) // Simple cancel
                // The dialog cannot be dismissed by tapping outside; the user must choose Retry or
                // Cancel.
                builder.setCancelable(false)
                builder.show()
            }
            // The non-refresh path has not shown the progress bar yet, so only the swipe spinner
            // needs stopping.
            if (isRefresh) swipeRefreshLayout.isRefreshing = false
            return
        }

        if (!isRefresh) setLoading(true) // Set loading only for non-refresh requests

        // Answers are cleared before the request, so they are lost even if the fetch then fails.
        selectedAnswers.clear() // Clear previous answers on new fetch/refresh

        // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed. The
        // isAdded check after the call covers a fragment that was detached while the request was
        // in flight.
        lifecycleScope.launch {
            val result = apiHandler.fetchQuizQuestions()

            // Check if the fragment is still active after the network call
            if (!isAdded) return@launch

            if (isRefresh) swipeRefreshLayout.isRefreshing = false

            // adCountToLoad uses integer division: 4 questions give 0, so the list shows at once;
            // 23 give 4.
            result.fold(
                onSuccess = { questions ->
                    quizzes = questions
                    val adCountToLoad = quizzes.size / quizzesPerAd
                    if (context != null && adCountToLoad > 0) {
                        Log.d(logTag, "Attempting to load $adCountToLoad native ads.")

                        // Clear any old ads before loading new ones
                        nativeAds.forEach { it.destroy() }
                        nativeAds.clear()
                        // A mutable counter shared by both listener methods. Successes and
                        // failures both add one, and the list is only shown when the total reaches
                        // adCountToLoad. Until then, the loading indicators stay as they were.
                        val adLoadedCount = Ref.IntRef()

                        val adLoader = AdLoader.Builder(requireActivity(), "YOUR_NATIVE_AD_UNIT_ID")
                            .forNativeAd { ad: NativeAd ->
                                // Only keep the ad while the fragment is attached
                                if (isAdded) {
                                    // Ads are appended in the order they arrive, and that order
                                    // sets their place in the merged list.
                                    nativeAds.add(ad)
                                } else {
                                    ad.destroy() // Destroy ad to release resources if not needed
                                }
                            }
                            .withAdListener(object : AdListener() {
                                override fun onAdLoaded() {
                                    adLoadedCount.element++
                                    if (adLoadedCount.element == adCountToLoad) {
                                        updateQuizList()
                                    }
                                }

                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    adLoadedCount.element++
                                    Log.e(logTag, "Native ad failed to load: ${adError.message}")
                                    // Also call update here in case all ads fail to load
                                    if (adLoadedCount.element == adCountToLoad) {
                                        updateQuizList()
                                    }
                                }
                            })
                            .build()

                        // One call requests the whole batch, so the counter above is compared
                        // against this same number.
                        adLoader.loadAds(AdRequest.Builder().build(), adCountToLoad)
                    } else {
                        // No ads to load, just display the quizzes
                        updateQuizList()
                    }
                },
                onFailure = { throwable ->
                    val apiRetryAction = {
                        // Check for internet connectivity again on retry
                        val connectivityManagerApi = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                        val isConnectedApi =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val networkApi = connectivityManagerApi?.activeNetwork
                                val capabilitiesApi = connectivityManagerApi?.getNetworkCapabilities(networkApi)
                                capabilitiesApi?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                            } else {
                                @Suppress("DEPRECATION")
                                connectivityManagerApi?.activeNetworkInfo?.isConnected ?: false
                            }
                        if (isConnectedApi) {
                            // The retry checks connectivity again first, so a retry with no
                            // network shows a toast instead of another error dialog.
                            fetchQuizData(isRefresh = isRefresh)
                        } else {
                            Toast.makeText(context, "Still no internet connection.", Toast.LENGTH_SHORT).show()
                            if(isRefresh) swipeRefreshLayout.isRefreshing = false
                            // Hides the progress bar that a non-refresh fetch may still show, and
                            // leaves the other views as they are.
                            setLoading(false)
                        }
                    }

                    if (!isAdded) return@launch // Check isAdded before showing toast/dialog
                    val errorMessage = "Error fetching quiz: ${throwable.message}"
                    Log.e(logTag, "Error fetching quizzes", throwable)
                    val title = "Error"
                    val message = errorMessage

                    if (isAdded) { // Check before showing dialog
                        // The dialog does not block. The code after it still runs, emptying
                        // quizzes and the adapter, so refreshUi hides the list and button and
                        // shows the empty message behind the dialog.
                        val builder = AlertDialog.Builder(requireActivity())
                        builder.setTitle(title)
                        builder.setMessage(message)
                        builder.setPositiveButton("Retry") { dialog, which ->
                            apiRetryAction.invoke()
                        }
                        builder.setNegativeButton("Dismiss", null)
                        builder.setCancelable(false)
                        builder.show()
                    }

                    // Clear list and update UI to show error state
                    quizzes = emptyList()
                    adapter.items = quizzes
                    adapter.selectedAnswers = emptyMap() // Clear answers display
                    adapter.notifyDataSetChanged()
                    refreshUi()
                }
            )
        }
    }

    /**
     * Loading is asynchronous. An ad that arrives after the fragment is detached is not kept, and
     * a failure leaves rewardedAd null so a later call can try again.
     */
    fun loadRewardedAd() {
        if (rewardedAd == null && context != null) {
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(requireActivity(), "YOUR_REWARDED_AD_UNIT_ID", adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(logTag, "Rewarded Ad failed to load: ${adError.message}")
                    rewardedAd = null
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    // Only keep the ad while the fragment is attached
                    if (isAdded) {
                        Log.d(logTag, "Rewarded Ad loaded successfully.")
                        rewardedAd = ad
                    }
                }
            })
        }
    }
    /**
     * Turning loading on hides the list, button and message. Turning it off only hides the
     * progress bar; refreshUi then decides what else shows.
     */
    private fun setLoading(isLoading: Boolean) {
        // *** Check if added before updating UI ***
        if (!isAdded) return

        progressBar.isVisible = isLoading
        if (isLoading) {
            recyclerView.visibility = View.GONE
            submitButton.visibility = View.GONE
            messageTextView.visibility = View.GONE
        }
    }

    /**
     * Visibility depends only on quizzes, not on adapter items, so native ads alone never count as
     * content.
     */
    private fun refreshUi() {
        // *** Check if added before updating UI ***
        if (!isAdded) return

        setLoading(false)
        swipeRefreshLayout.isRefreshing = false // Also stop refresh indicator

        val isEmpty = quizzes.isEmpty() // Check quizzes directly
        recyclerView.isVisible = !isEmpty
        submitButton.isVisible = !isEmpty
        if (isEmpty) {
            messageTextView.text = "No quiz questions found."
            messageTextView.isVisible = true
        } else {
            messageTextView.isVisible = false
        }
    }


    /**
     * The question list and answers are copied into an ArrayList and a HashMap so they can be put
     * into the Bundle; putParcelableArrayList requires Quiz to be Parcelable. With no questions,
     * only a toast is shown.
     */
    fun showSummary() {
        if (!isAdded) return // Add check here
        if (quizzes.isNotEmpty()) {
            val quizArrayList = ArrayList(quizzes) // Use ArrayList for Parcelable
            val answersHashMap = HashMap(selectedAnswers) // Use HashMap for Serializable

            val summaryFragment = QuizSummaryFragment()
            summaryFragment.arguments = Bundle().apply {
                putParcelableArrayList("arg_quizzes", quizArrayList)
                putSerializable("arg_answers", answersHashMap)
            }
            // Replacing this fragment destroys its view, which runs onDestroyView. Going back
            // recreates the view, and onViewCreated fetches new data and clears selectedAnswers,
            // so the previous answers are not restored.
            parentFragmentManager.beginTransaction()
                .replace(R.id.webViewContainer, summaryFragment)
                .addToBackStack("quiz_summary") // Add to back stack so back works
                .commit()
        } else if (isAdded) { // Check before showing toast
            Toast.makeText(context, "Cannot show summary for empty quiz.", Toast.LENGTH_LONG).show()
        }
    }
}
