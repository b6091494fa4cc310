/*
 * Shows the sub-chapters of one chapter in a scrolling list, driven by the bookmark selected in
 * the shared BookmarkSharedViewModel. Each new bookmark sets the chapter, reruns the base init,
 * then builds a fresh adapter and rewires every listener. When the adapter reports loading
 * finished, the overlay hides and the list jumps to the bookmark's position. Scrolling to rest,
 * and pausing, record a new bookmark from the first visible row, and a pause also saves it to a
 * file. Search filters the sub-chapters on searchExecutor and posts the results back to the UI
 * thread.
 */
package com.velbetra.htmlbook.view.page.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velbetra.htmlbook.FileManager
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.model.Bookmark
import com.velbetra.htmlbook.model.BookmarkSharedViewModel
import com.velbetra.htmlbook.model.Chapter
import com.velbetra.htmlbook.model.DataManager
import com.velbetra.htmlbook.view.base.SearchFragment
import com.velbetra.htmlbook.viewstate.ViewStateEnum
import kotlin.math.max
import kotlin.math.min

open class BookPageFragment : SearchFragment() {

    companion object {
        /**
         * Bundle key under which the layout manager's saved scroll state is stored.
         */
        const val PAGE_SCROLL_POSITION = "PAGE_SCROLL_POSITION"

    }

    // Recyclerview
    private var mLayoutManager: LinearLayoutManager? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: BookPageRecyclerViewAdapter? = null
    private var noResultsTextView : TextView? = null

    private var dataManager : DataManager? = null
    /**
     * Sub-chapters of the current chapter, set in updateComponents once the first bookmark
     * arrives; onPause checks isInitialized before reading it.
     */
    lateinit var data: ArrayList<Chapter>

    private var isExpanded = false
    private var isLoaded = false
    /**
     * Stays -1 until the adapter's load listener copies in the bookmark's position.
     */
    private var scrollToIndex = -1
    private var bookmark : Bookmark? = null
    private var chapter : Chapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        toLoad: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.book_page_layout, null)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        noResultsTextView = view.findViewById(R.id.noResultsTextView)
        // The controller serves as the Context for the layout manager.
        mLayoutManager = LinearLayoutManager(controller)
        mRecyclerView!!.layoutManager = mLayoutManager
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dataManager = controller.dataManager
        // isExpanded starts false, so this hides the top and zoom buttons and shows the menu icon.
        updateFabComponents()
        val loadingView : FrameLayout = requireView().findViewById(R.id.loadingView)
        // The overlay stays visible until the adapter's load listener sets it to GONE.
        loadingView.visibility = FrameLayout.VISIBLE
    }

    override fun init() {
        // The observer is bound to viewLifecycleOwner, so every bookmark selected while the view
        // exists rebuilds the page, including ones selected by the prev and next buttons below.
        ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java).selected.observe(viewLifecycleOwner, Observer { bookmark ->
            this.bookmark = bookmark!!
            this.chapter = controller.dataManager.getChapter(bookmark.chapterId)
            // Runs after the chapter is set, so screenTitle already returns the new chapter's
            // title.
            super.init()
            initView()
        })
    }

    private fun initView() {
        updateComponents()
        addListeners()
    }

    private fun addListeners() {

        // Top button
        requireView().findViewById<FloatingActionButton>(R.id.topButton).setOnClickListener {
            mLayoutManager?.scrollToPositionWithOffset(0, 0)
        }

        // Zoom in
        requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).setOnClickListener {
            // Steps up by 0.1 and caps at 2; for example 1.95 becomes 2.05 and is then clamped to
            // 2.0. The load listener is reattached so that, after the redraw, the list returns to
            // the bookmark's position.
            controller.settings.fontScale += 0.1f
            controller.settings.fontScale = min(controller.settings.fontScale, 2F)
            setOnLoadListenerToAdapter()
            updateFontSize()
        }

        // Zoom out
        requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).setOnClickListener {
            controller.settings.fontScale -= 0.1f
            // Same step downward, with a floor of 0.5.
            controller.settings.fontScale = max(controller.settings.fontScale, 0.5F)
            setOnLoadListenerToAdapter()
            updateFontSize()
        }

        // Open / Close button
        requireView().findViewById<FloatingActionButton>(R.id.closeOpenButton).setOnClickListener {
            isExpanded = !isExpanded
            updateFabComponents()
        }


        // Each bookmark reruns addListeners, so the previous scroll listener is dropped first.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener()
        {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Was scroll ended
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Counts every scroll that comes to rest; apply() writes the new value
                    // asynchronously.
                    var count = controller.sharedPreferences.getInt("KEY_SCROLL_COUNT_IN_PDD_SECTION", 0)
                    count++
                    controller.sharedPreferences.edit().putInt("KEY_SCROLL_COUNT_IN_PDD_SECTION", count).apply()
                    // Each stop refreshes the bookmark, so a later pause or load listener uses the
                    // row now at the top.
                    createBookmark()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        requireView().findViewById<TextView>(R.id.prevTextView).setOnClickListener {
            chapter?.also {
                val prevChapterIndex = controller.getPrevChapterIndex(it.index)
                if (prevChapterIndex > -1) {
                    // Position 0 opens the neighbour chapter at its top. Selecting the bookmark
                    // fires the observer in init, which rebuilds this page.
                    val bookmark = Bookmark(controller.dataManager.book[prevChapterIndex].id, 0)
                    ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java)
                        .select(bookmark)
                    controller.setState(ViewStateEnum.BOOK_PAGE)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.nextTextView).setOnClickListener {
            chapter?.also {
                val nextChapterIndex = controller.getNextChapterIndex(it.index)
                if (nextChapterIndex > -1){
                    val bookmark = Bookmark(controller.dataManager.book[nextChapterIndex].id, 0)
                    ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java)
                        .select(bookmark)
                    controller.setState(ViewStateEnum.BOOK_PAGE)
                } else if (!controller.isProAccount){
                    controller.showProAccountDialog()
                }
            }
        }
        setOnLoadListenerToAdapter()
    }

    private fun setOnLoadListenerToAdapter() {
        // The listener reads bookmark when loading finishes, not when it is attached, so it
        // scrolls to the newest saved position.
        mAdapter?.setLoadListener {
            bookmark?.also {
                isLoaded = true
                requireView().findViewById<FrameLayout>(R.id.loadingView).visibility = FrameLayout.GONE
                // PREVENT_WHEN_EMPTY holds back restored scroll state until the adapter has rows.
                mAdapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                scrollToIndex = it.firstVisibleItemPosition
                mLayoutManager?.scrollToPositionWithOffset(scrollToIndex, 0)
            }

        }

    }

    private fun updateFontSize() {
        // Rebinds every row so the adapter redraws them after a fontScale change.
        mAdapter?.notifyDataSetChanged()
    }

    private fun updateFabComponents() {
        requireView().findViewById<FloatingActionButton>(R.id.closeOpenButton).setImageResource (if (isExpanded) R.drawable.ic_close else R.drawable.ic_menu)

        if (isExpanded) {
            requireView().findViewById<FloatingActionButton>(R.id.topButton).show()
            requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).show()
            requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).show()
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.topButton).hide()
            requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).hide()
            requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).hide()
        }
    }

    private fun getDataForPage() : ArrayList<Chapter> {
        // Returns the current chapter's subChapters, cast to ArrayList, as the list's rows.
        return this.chapter?.subChapters as ArrayList<Chapter>
    }

    private fun updateComponents() {
        this.chapter?.also {
            // The prev label dims to 0.55 when the current chapter has no previous chapter.
            requireView().findViewById<TextView>(R.id.prevTextView)?.alpha = if (controller.getPrevChapterIndex(it.index) > -1) 1F else 0.55F
            // For non-pro users the next label stays at full strength even at the end, because
            // tapping it then opens the pro dialog.
            requireView().findViewById<TextView>(R.id.nextTextView)?.alpha = if (!controller.isProAccount || controller.getNextChapterIndex(it.index) > -1) 1F else 0.55F
        }
        data = getDataForPage()
        // A new adapter replaces the old one on each bookmark. initView calls addListeners after
        // this, so the load listener is attached to the new adapter.
        mAdapter = BookPageRecyclerViewAdapter(data, controller)
        mRecyclerView?.adapter = mAdapter!!
        updateFabComponents()
    }

    override val screenTitle: String get() {
        return this.chapter?.title ?: ""
    }

    override fun saveToBundle(bundle: Bundle) {
        bundle.putParcelable(PAGE_SCROLL_POSITION, mRecyclerView!!.layoutManager?.onSaveInstanceState())
    }

    override fun loadFromBundle(toLoad: Bundle?) {
        try {
            if (toLoad != null) {
                // Any exception while restoring is dropped, and the list keeps its current
                // position.
                mRecyclerView!!.layoutManager!!.onRestoreInstanceState(toLoad.getParcelable(PAGE_SCROLL_POSITION))
            }
        } catch (e: Exception) {
        }
    }

    override fun onProStatusChanged(isPro: Boolean) {
    }

    override fun onPause() {
        try {
            if (::data.isInitialized){
                // Refreshes the bookmark from the visible row before saving it under the
                // "BOOKMARK" key.
                createBookmark()
                FileManager.saveObject(controller, "BOOKMARK", bookmark!!)
            }
        } catch (e: Exception) {
        }

        super.onPause()
    }

    private fun createBookmark() {
        // The first visible row indexes into data, and that row's chapter is passed to
        // controller.createBookmark along with its position.
        val firstVisibleItemPosition = mLayoutManager!!.findFirstVisibleItemPosition()
        val chapter = data[firstVisibleItemPosition]
        bookmark = controller.createBookmark(chapter, firstVisibleItemPosition)
    }

    override fun onClose(): Boolean {
        // Closing search runs an empty query, which puts the full data list back. Returning false
        // leaves the default close handling in place.
        search("")
        return false
    }
    override fun onQueryTextChange(newText: String): Boolean {
        // Typing only searches once the text is cleared; a non-empty query runs on submit.
        return if (newText.isEmpty()) {
            search(newText)
            true
        } else {
            true
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        search(query)
        return true
    }

    /**
     * Matches are case-insensitive on title or content. An empty query returns data itself rather
     * than a copy.
     */
    inner class SearchTask(private val query: String) : Runnable {

        override fun run() {
            var resultList = ArrayList<Chapter>()
            if (query.isEmpty()){
                resultList = data
            } else {
                data.forEach{
                    if (it.title.contains(query, true) || it.content.contains(query, true)){
                        resultList.add(it)
                    }
                }
            }
            // Adapter and view changes are posted to the UI thread because run executes on
            // searchExecutor.
            controller.runOnUiThread {
                mAdapter?.also {
                    it.setData(resultList)
                    it.notifyDataSetChanged()

                    // With no matches the list hides and the no-results text shows; any match
                    // reverses this.
                    if (resultList.isEmpty()) {
                        mRecyclerView?.visibility = View.GONE
                        noResultsTextView?.visibility = View.VISIBLE
                    } else {
                        mRecyclerView?.visibility = View.VISIBLE
                        noResultsTextView?.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun search(query: String) {
        // The query is trimmed once for both uses; for example "  brake " becomes "brake".
        val searchTask = SearchTask(query.trim())
        mAdapter?.setSearchQuery(query.trim())
        searchExecutor.execute(searchTask)
    }
}
