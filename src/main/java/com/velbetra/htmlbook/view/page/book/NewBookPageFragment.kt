/*
 * Shows one chapter's sub-chapters as a scrolling column of items, each a title above a WebView
 * holding that sub-chapter's decorated HTML, behind a loading overlay. The chapter comes from the
 * first Bookmark delivered by the activity-scoped BookmarkSharedViewModel; later bookmarks only
 * replace the stored one. Font zoom and search both end in updateData, which rebuilds every item
 * view and counts finished page loads. Once all pages have loaded it calls dataLoaded, which
 * restores the scroll position from the bookmark and hides the overlay. createBookmark records the
 * first visible item and scroll offset, and onPause saves that bookmark to a file.
 */
package com.velbetra.htmlbook.view.page.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velbetra.htmlbook.FileManager
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.controller.ChapterViewController
import com.velbetra.htmlbook.model.Bookmark
import com.velbetra.htmlbook.model.BookmarkSharedViewModel
import com.velbetra.htmlbook.model.Chapter
import com.velbetra.htmlbook.model.DataManager
import com.velbetra.htmlbook.view.base.SearchFragment
import com.velbetra.htmlbook.viewstate.ViewStateEnum

import kotlin.math.max
import kotlin.math.min

class NewBookPageFragment: SearchFragment() {

    companion object {
        const val PAGE_SCROLL_POSITION = "PAGE_SCROLL_POSITION"
    }
    /**
     * Whether the floating menu is open; updateFabComponents shows the top and zoom buttons only
     * while it is true and picks the close or menu icon for the toggle.
     */
    private var isExpanded = false
    private var isLoaded = false
    /**
     * Trimmed current search text, passed to getDecoratedContent and to findAllAsync for every
     * item; empty means no search.
     */
    private var sQuery = ""
    /**
     * Sub-chapters now on screen: either the chapter's full list or a search result. Set by
     * initView and by SearchTask on the UI thread.
     */
    lateinit var data: ArrayList<Chapter>
    /**
     * Item views in the same order as data, replaced on each updateData; createBookmark and
     * scrollToBookmark index into it.
     */
    lateinit var itemViewList: ArrayList<View>
    private var chapter: Chapter? = null
    private var dataManager: DataManager? = null
    private lateinit var mainContainerScrollView: ScrollView
    /**
     * Number of WebViews in the current build whose page has finished loading.
     */
    private var loadedItemCount = 0
    private var scrollToIndex = -1
    /**
     * Position to restore after the next build. It is set by the shared model and by
     * createBookmark, and a search clears it.
     */
    private var bookmark: Bookmark? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.new_book_page_layout, null)
        mainContainerScrollView = mainView.findViewById(R.id.mainContainerScrollView)
        return mainView
    }

    /**
     * Runs before any bookmark arrives, so the overlay is shown in the theme's background colour
     * before items exist; it stays until dataLoaded hides it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dataManager = controller.dataManager
        updateFabComponents()

        requireView().findViewById<FrameLayout>(R.id.loadingView)?.setBackgroundColor(ContextCompat.getColor(controller, if (controller.isWhiteTheme) R.color.white else R.color.dark_theme_background))
        requireView().findViewById<FrameLayout>(R.id.loadingView)?.visibility = View.VISIBLE
    }

    override fun init() {
        // Posted to the view's queue and observed on the activity-scoped model, so a bookmark
        // selected before this page opened, including by the prev/next taps below, is delivered
        // here.
        view?.post{
            val model = ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java)
            model.selected.observe(viewLifecycleOwner, object: Observer<Bookmark> {
                override fun onChanged(t: Bookmark?) {
                    bookmark = t!!
                    // Only the first bookmark loads a chapter and builds the page. Later ones just
                    // replace the stored bookmark, which dataLoaded uses on the next build.
                    if (chapter == null) {
                        chapter = controller.dataManager.getChapter(t.chapterId)
                        super@NewBookPageFragment.init()

                        initView()
                    }
                }
            })
        }
    }

    /**
     * Needs chapter set first. It takes the chapter's full sub-chapter list, builds the items, and
     * only then wires the buttons.
     */
    fun initView() {
        data = getDataForPage()
        updateComponents()
        addListeners()
    }

    private fun addListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.topButton).setOnClickListener {
            mainContainerScrollView.scrollTo(0, 0)
        }

        requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).setOnClickListener{
            // Each tap adds 0.1 and caps at 2, so ten taps take 1.0 to the cap; zoom out floors at
            // 0.5. The bookmark is taken before the rebuild so dataLoaded can scroll back to the
            // same place.
            controller.settings.fontScale = controller.settings.fontScale + 0.1f
            controller.settings.fontScale = min(controller.settings.fontScale, 2f)
            createBookmark()
            requireView().findViewById<FrameLayout>(R.id.loadingView)?.visibility = View.VISIBLE
            // The short delay lets the overlay show before updateData removes and re-creates every
            // item view.
            mainContainerScrollView.postDelayed({
                updateFontSize()
            }, 25)
        }

        requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).setOnClickListener{
            controller.settings.fontScale = controller.settings.fontScale - 0.1f
            controller.settings.fontScale = max(controller.settings.fontScale, 0.5f)
            createBookmark()
            requireView().findViewById<FrameLayout>(R.id.loadingView)?.visibility = View.VISIBLE
            mainContainerScrollView.postDelayed({
                updateFontSize()
            }, 25)
        }

        requireView().findViewById<FloatingActionButton>(R.id.closeOpenButton).setOnClickListener {
            isExpanded = !isExpanded
            updateFabComponents()
        }

        requireView().findViewById<TextView>(R.id.prevTextView).setOnClickListener {
            chapter?.let {
                // Selects a bookmark for the previous chapter on the shared model and switches to
                // the BOOK_PAGE state; -1 means there is none and the tap does nothing.
                val prevChapterIndex = controller.getPrevChapterIndex(it.index)
                if (prevChapterIndex > -1) {
                    val bookmark = Bookmark(controller.dataManager.book[prevChapterIndex].id, 0)
                    val model = ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java)
                    model.select(bookmark)
                    controller.setState(ViewStateEnum.BOOK_PAGE)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.nextTextView).setOnClickListener {
            chapter?.let {
                val nextChapterIndex = controller.getNextChapterIndex(it.index)
                if (nextChapterIndex > -1) {
                    val bookmark = Bookmark(controller.dataManager.book[nextChapterIndex].id, 0)
                    val model = ViewModelProviders.of(controller).get(BookmarkSharedViewModel::class.java)
                    model.select(bookmark)
                    controller.setState(ViewStateEnum.BOOK_PAGE)
                }
                else {
                    if (!controller.isProAccount) {
                        controller.showProAccountDialog()
                    }
                }
            }
        }
    }

    /**
     * Title size is read from the scale while updateData builds each item, so a full rebuild is
     * how a new scale takes effect.
     */
    fun updateFontSize() {
        updateData()
    }

    private fun updateFabComponents() {
        // Also called from onActivityCreated, so the menu starts closed, showing the menu icon.
        requireView().findViewById<FloatingActionButton>(R.id.closeOpenButton).setImageResource(if (isExpanded) R.drawable.ic_close else R.drawable.ic_menu)

        if (isExpanded) {
            requireView().findViewById<FloatingActionButton>(R.id.topButton).show()
            requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).show()
            requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).show()
        }
        else {
            requireView().findViewById<FloatingActionButton>(R.id.topButton).hide()
            requireView().findViewById<FloatingActionButton>(R.id.zoomInImageView).hide()
            requireView().findViewById<FloatingActionButton>(R.id.zoomOutImageView).hide()
        }
    }

    private fun getDataForPage() : ArrayList<Chapter> {
        // The cast returns the chapter's own sub-chapter list rather than a copy, so an empty
        // search puts that same list back into data.
        return chapter?.subChapters as ArrayList<Chapter>
    }

    private fun updateComponents() {
        chapter?.let {
            // Prev is dimmed to 0.55 when there is no previous chapter. Next stays opaque for
            // non-pro users even at the last chapter, because tapping it then opens the pro
            // dialog.
            requireView().findViewById<TextView>(R.id.prevTextView)?.alpha = if (controller.getPrevChapterIndex(it.index) > -1) 1f else 0.55f
            requireView().findViewById<TextView>(R.id.nextTextView)?.alpha = if (!controller.isProAccount || controller.getNextChapterIndex(it.index) > -1) 1f else 0.55f
        }

        updateData()
        updateFabComponents()
    }

    fun updateData() {
        // Throws away the old item views and WebViews and builds new ones from data, reading the
        // font scale, theme and query afresh.
        itemViewList = ArrayList()
        requireView().findViewById<LinearLayout>(R.id.mainContainer).removeAllViews()

        val inflater = LayoutInflater.from(controller)

        val itemsCount = data.count()
        // Each build waits for its own page loads.
        loadedItemCount = 0
        // An empty list shows the no-results text instead of the container. No page will load, so
        // the data counts as loaded at once.
        if (itemsCount == 0) {
            requireView().findViewById<LinearLayout>(R.id.mainContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.noResultsTextView).visibility = View.VISIBLE
            dataLoaded()
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.mainContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noResultsTextView).visibility = View.GONE

        }

        for (chapter in data) {

            val itemView = inflater.inflate(R.layout.book_page_item_layout, null, false)

            itemView.findViewById<TextView>(R.id.titleTextView).text = chapter.title

            // Title size scales from 18; at fontScale 1.2 it is 21.6.
            itemView.findViewById<TextView>(R.id.titleTextView).textSize = 18f * controller.settings.fontScale

            if (controller.isWhiteTheme) {
                itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(ContextCompat.getColor(controller, R.color.dark))
            }
            else {
                itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(ContextCompat.getColor(controller, R.color.white))
            }

            val content = ChapterViewController(chapter).getDecoratedContent(controller, sQuery)

            // No per-item progress bar is used; the page-wide loading overlay covers the wait.
            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            itemView.findViewById<WebView>(R.id.contentWebView).visibility = View.VISIBLE

            itemView.findViewById<WebView>(R.id.contentWebView).webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // The find runs once the page has loaded, so it sees the new content. The
                    // query is highlighted in each item, and an empty one clears earlier
                    // highlights.
                    view.findAllAsync(sQuery)

                    loadedItemCount++
                    if (loadedItemCount >= itemsCount) {
                        dataLoaded()
                    }
                }
            }
            // Loaded as UTF-8 HTML text with no base URL; the client set above counts it once the
            // page finishes.
            itemView.findViewById<WebView>(R.id.contentWebView).loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null)

            itemViewList.add(itemView)
            requireView().findViewById<LinearLayout>(R.id.mainContainer).addView(itemView)
        }
    }

    private fun dataLoaded() {
        // The 250 ms delay gives the WebViews time to lay out before item tops are read for
        // scrolling. The overlay is hidden in the same step.
        mainContainerScrollView.postDelayed({
            if (bookmark != null) {
                scrollToBookmark(bookmark!!)
            }

            requireView().findViewById<FrameLayout>(R.id.loadingView)?.visibility = View.GONE
        }, 250)
    }

    private fun scrollToBookmark(bookmark: Bookmark) {
        // An offsetY of -1 means scroll to the top of the bookmarked item, or to 0 when that index
        // is past the current list. For example, -1 with position 2 scrolls to the third item's
        // top. Any other offsetY is used as the scroll Y directly.
        val scrollToY: Int = if (bookmark.offsetY == -1) {
           if (bookmark.firstVisibleItemPosition < itemViewList.size) {
                itemViewList[bookmark.firstVisibleItemPosition].top
            } else {
                0
            }
        } else {
            bookmark.offsetY
        }

        // Posted so the scroll runs after layout work already waiting in the queue.
        mainContainerScrollView.post {
            mainContainerScrollView.scrollTo(0, scrollToY)
        }
    }

    /**
     * Empty until the first bookmark has set the chapter.
     */
    override val screenTitle: String get() {
        chapter?.let {
            return it.title
        }

        return ""
    }

    override fun onPause() {
        try {
            // Nothing is saved if the page was never built. Any exception, such as bookmark still
            // being null, is dropped, so super.onPause always runs.
            if (this::data.isInitialized) {
                createBookmark()
                FileManager.saveObject(controller, "BOOKMARK", bookmark!!)
            }
        } catch (e: Exception) {
        }
        super.onPause()
    }

    fun createBookmark() {
        // When no item reaches the scroll position, index 0 is used.
        val firstVisibleItemIndex: Int = when (val firstVisibleItemView = getFirstVisibleItemView()) {
            null -> 0
            else -> itemViewList.indexOf(firstVisibleItemView)
        }

        // The raw scroll position is passed along with the index; controller.createBookmark
        // decides what the bookmark keeps.
        val firstVisibleItemOffset = mainContainerScrollView.scrollY

        // updateData builds itemViewList in the same order as data, so a view's index is also its
        // chapter's index. A search with no results leaves nothing to mark.
        val bookmarkItem = data.getOrNull(firstVisibleItemIndex) ?: return
        bookmark = controller.createBookmark(bookmarkItem, firstVisibleItemIndex, firstVisibleItemOffset)
    }

    /**
     * Returns the first item whose bottom edge (y plus height) is at or past the scroll Y. With
     * items 500 and 800 tall and scrollY 600, the first ends at 500 and the second at 1300, so the
     * second is returned. Returns null for an empty list or when every item ends above the scroll
     * Y.
     */
    fun getFirstVisibleItemView(): View? {
        var firstVisibleItemView: View? = null

        for (item in itemViewList) {
            if (item.y + item.height >= mainContainerScrollView.scrollY) {
                firstVisibleItemView = item
                break
            }
        }

        return firstVisibleItemView
    }

    override fun onClose(): Boolean {
        // Closing the search clears the query and rebuilds the full list. Returning false leaves
        // the SearchView's own close handling in place.
        search("")
        return false
    }
    override fun onProStatusChanged(isPro: Boolean) {}

    override fun onQueryTextChange(newText: String): Boolean {
        // Typing alone does not search; only clearing the field does, which restores the full
        // list. A real search waits for submit.
        if (newText.count() == 0) {
            search(newText)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        search(query)
        return true
    }

    private fun search(query: String) {
        val trimmedQuery = query.trim()
        val searchTask = SearchTask(trimmedQuery)
        // sQuery is set before the search is queued, so updateData highlights the new query.
        sQuery = trimmedQuery
        searchExecutor.execute(searchTask)
    }

    /**
     * Runs on searchExecutor. Titles and content are matched ignoring case, so "intro" matches
     * "Introduction".
     */
    inner class SearchTask(private val query: String): Runnable
    {
        override fun run() {
            var resultList = ArrayList<Chapter>()
            // Each search starts from the chapter's full sub-chapter list, not from the previous
            // results.
            // A local list: the shared one is replaced only on the UI thread, with the views.
            val data = getDataForPage()
            if (query.isEmpty()) {
                resultList = data
            }
            else {
                data?.let {
                    for (item in it) {
                        val titleContainsQuery = item.title.contains(query, true)
                        val contentContainsQuery = item.content.contains(query, true)
                        if (titleContainsQuery || contentContainsQuery) {
                            resultList.add(item)
                        }
                    }
                }
            }

            // Data, bookmark and views change together on the UI thread. With the bookmark
            // cleared, dataLoaded only hides the overlay and does no scroll restore.
            controller.runOnUiThread {
                this@NewBookPageFragment.data = resultList
                bookmark = null
                updateData()
            }
        }
    }
}
