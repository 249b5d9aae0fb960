package com.example.brivitra.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.brivitra.data.CategoryApiHandler
import com.example.brivitra.data.model.Post
import com.example.brivitra.data.model.Tag
import com.example.brivitra.ui.adapter.PostAdapter
import com.example.brivitra.ui.adapter.TagAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.skyclass.vidondavyatumbo.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Lists the tags of a project and, once one is tapped, its posts (TAGS_THEN_POSTS), or the posts
 * of one fixed tag at once (DIRECT_POSTS). Posts load after the native ads for their slots have
 * answered.
 */
class CategoryFragment : Fragment() {
    val logTag = "CategoryFragment"
    /**
     * Native ads requested before each post list; PostAdapter fills its ad slots from them.
     */
    private val adsPerList = 5

    companion object {
        /**
         * FragmentAdListener routes pull-to-refresh by ordinal: TAGS_THEN_POSTS (1) refreshes,
         * DIRECT_POSTS (2) loads, UNKNOWN (0) only stops the spinner.
         */
        enum class ContentType { UNKNOWN, TAGS_THEN_POSTS, DIRECT_POSTS }
    }

    enum class DisplayMode { LOADING, SHOWING_TAGS, EMPTY_TAGS, SHOWING_POSTS, EMPTY_POSTS, ERROR }

    data class FragmentConfig(val contentType: ContentType, val projectId: Int, val fixedTagId: Int, val fixedTagProject: Int)

    var fragmentConfig: FragmentConfig? = null
    val contentType: ContentType get() = fragmentConfig?.contentType ?: ContentType.UNKNOWN
    var displayMode = DisplayMode.LOADING

    val apiHandler: CategoryApiHandler by lazy { CategoryApiHandler() }
    var tags: List<Tag> = emptyList()
    var posts: List<Post> = emptyList()
    /**
     * The tag whose posts are shown; null while the tag list is shown.
     */
    var currentTag: Tag? = null
    val nativeAds = ArrayList<NativeAd>()

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    lateinit var tagAdapter: TagAdapter
    lateinit var postAdapter: PostAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every int falls back to -1 and the content type to UNKNOWN.
        val args = arguments ?: Bundle.EMPTY
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable("content_type", ContentType::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("content_type") as? ContentType
        }
        fragmentConfig = FragmentConfig(
            type ?: ContentType.UNKNOWN,
            args.getInt("project_id", -1),
            args.getInt("fixed_tag_id", -1),
            args.getInt("fixed_tag_project", -1)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        swipeRefreshLayout = view.findViewById(R.id.category_swipe_refresh)
        recyclerView = view.findViewById(R.id.category_recycler_view)
        progressBar = view.findViewById(R.id.category_progress)
        messageTextView = view.findViewById(R.id.category_message_text)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tagAdapter = TagAdapter(SelectionHandler(this, 0))
        postAdapter = PostAdapter(nativeAds, SelectionHandler(this, 1))
        // A view rebuilt after the post screen shows the tags already fetched on back.
        tagAdapter.tags = tags
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        swipeRefreshLayout.setOnRefreshListener(FragmentAdListener(this))
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressedCallback(this))

        val config = fragmentConfig
        if (currentTag == null && config?.contentType == ContentType.DIRECT_POSTS) {
            currentTag = Tag(config.fixedTagId, null, config.fixedTagProject)
        }
        loadItems(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearPosts()
    }

    /**
     * Loads what the selection asks for: the tags, or the posts of the current tag after their
     * native ads have answered.
     */
    fun loadItems(shouldRefresh: Boolean) {
        if (currentTag == null) {
            loadTags(shouldRefresh)
            return
        }
        if (!shouldRefresh) setLoading(true)
        clearPosts()
        // One counter for both listeners: the fifth answer, loaded or failed, loads the posts.
        val answers = Ref.IntRef()
        AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd(CategoryAdLoadListener(this, answers, shouldRefresh))
            .withAdListener(AdFailureListener(this, answers, shouldRefresh))
            .build()
            .loadAds(AdRequest.Builder().build(), adsPerList)
    }

    /**
     * Fetches the shown list again, keeping the native ads already loaded.
     */
    fun refreshItems(shouldRefresh: Boolean) {
        if (currentTag == null) loadTags(shouldRefresh) else loadPosts(shouldRefresh)
    }

    fun retry(shouldRefresh: Boolean) = loadItems(shouldRefresh)

    fun loadTags(shouldRefresh: Boolean) {
        val projectId = fragmentConfig?.projectId ?: return
        if (view == null) return
        if (!shouldRefresh) setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch { fetchTags(projectId, shouldRefresh) }
    }

    fun loadPosts(shouldRefresh: Boolean) {
        val tag = currentTag ?: return
        // Ad answers can arrive after the view is gone.
        if (view == null) return
        if (!shouldRefresh) setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            fetchPostsForTag(tag.id ?: -1, tag.project ?: fragmentConfig?.projectId ?: -1, shouldRefresh)
        }
    }

    fun onNativeAdsLoaded(shouldRefresh: Boolean) = loadPosts(shouldRefresh)

    /**
     * Releases the native ads of the post list.
     */
    fun clearPosts() {
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()
    }

    fun setLoading(isLoading: Boolean) {
        progressBar.isVisible = isLoading
        if (isLoading) {
            recyclerView.visibility = View.GONE
            messageTextView.visibility = View.GONE
        }
    }

    /**
     * Shows the list or message of the mode and stops both loading indicators.
     */
    fun setDisplayMode(mode: DisplayMode, message: String? = null) {
        displayMode = mode
        progressBar.isVisible = false
        swipeRefreshLayout.isRefreshing = false
        val adapter = if (mode == DisplayMode.SHOWING_TAGS) tagAdapter else postAdapter
        if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
        recyclerView.isVisible = mode == DisplayMode.SHOWING_TAGS || mode == DisplayMode.SHOWING_POSTS
        messageTextView.text = when (mode) {
            DisplayMode.EMPTY_TAGS -> "No categories found."
            DisplayMode.EMPTY_POSTS -> "No posts found."
            else -> message.orEmpty()
        }
        messageTextView.isVisible = messageTextView.text.isNotEmpty() && !recyclerView.isVisible
    }

    /**
     * An error dialog whose Retry runs [action].
     */
    fun showRetry(message: String, action: () -> Unit) {
        if (!isAdded) return
        AlertDialog.Builder(requireContext())
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("Retry", DialogClickListener(action, 0))
            .setNegativeButton("Cancel", DismissDialogListener(0))
            .setCancelable(false)
            .show()
    }
}
