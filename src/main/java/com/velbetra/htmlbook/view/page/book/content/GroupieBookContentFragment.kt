/*
 * Shows the book's chapters as a scrollable list and lets the user search inside them. Chapters
 * that have sub-chapters become expandable groups, and all other chapters become plain rows. A
 * search runs as a SearchTask on searchExecutor, off the main thread. The task builds a flat list
 * of matching sub-chapters and posts back to the UI thread, which refills mAdapter and switches
 * between the list and the no-results text. The view and adapter are built once per fragment
 * instance and reused, so a fragment that is shown again keeps its list.
 */
package com.velbetra.htmlbook.view.page.book.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.model.Chapter
import com.velbetra.htmlbook.model.DataManager
import com.velbetra.htmlbook.view.base.SearchFragment
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

class GroupieBookContentFragment : SearchFragment() {

    protected lateinit var dataManager: DataManager
    lateinit var data: ArrayList<Chapter>
    var mAdapter = GroupAdapter<GroupieViewHolder>()
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Inflated once and returned on every later onCreateView call, so a re-shown fragment reuses
     * the same hierarchy with its RecyclerView and adapter already attached.
     */
    private var viewObject: View? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            toLoad: Bundle?
    ): View? {
        if (viewObject == null) {
            viewObject = inflater.inflate(R.layout.book_content_layout, null)
        }
        return viewObject
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Guards one-time setup: the first call wires the layout manager, the data and the
        // adapter, and later calls only refresh the adapter.
        if (!::data.isInitialized) {
            dataManager = controller.dataManager
            mLayoutManager = LinearLayoutManager(controller)

            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager

            // The full chapter list is kept in data so an empty query can restore it without
            // rebuilding anything.
            data = controller.dataManager.book as ArrayList<Chapter>
            mAdapter.addAll(createGroupieData(data))

            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        }

        mAdapter.notifyDataSetChanged()
    }

    /**
     * Maps each chapter to exactly one top-level group, and the order of checks matters.
     * isFromSearch comes first, so a search hit is always a flat ChildItem even if it has
     * children. For example, a chapter with three sub-chapters becomes one ExpandableGroup with
     * three ChildItems, unless it came from a search.
     */
    fun createGroupieData(chapters: List<Chapter>): List<Group> {
        return chapters.map {
            when {
                it.isFromSearch ->
                    ChildItem(it, controller)

                it.isHasChild ->
                    ExpandableGroup(ExpandableHeaderItem(it, controller)).apply {
                        for (subChapter in it.subChapters) {
                            add(ChildItem(subChapter, controller))
                        }
                    }

                else -> {
                    ChildItem(it, controller)
                }
            }
        }
    }

    override fun onProStatusChanged(isPro: Boolean) {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Runs on searchExecutor. An empty query yields the full data. Otherwise only sub-chapter
     * content is matched, case-insensitively, and top-level chapter text is not searched. Each hit
     * is copied into a new Chapter flagged isFromSearch, so a query matching two sub-chapters of
     * one chapter gives two flat rows.
     */
    inner class SearchTask(private val query: String) : Runnable {

        override fun run() {
            val resultList = if (query.isEmpty()) {
                data
            } else {
                var matchingChapters = ArrayList<Chapter>()
                data.forEach { chapter ->
                    chapter.subChapters.forEach { subChapter ->
                        if (subChapter.content.contains(query, true)) {
                            matchingChapters.add(Chapter(subChapter.id, subChapter.parentId, subChapter.title,
                                subChapter.content, chapter.subChapters, chapter.index, subChapter.subIndex
                            ).apply { isFromSearch = true })
                        }
                    }
                }
                matchingChapters
            }
            // The adapter and the views may only be touched on the UI thread, so the result is
            // handed over with runOnUiThread.
            controller.runOnUiThread(object : Runnable {
                override fun run() {

                    mAdapter?.let {
                        it.clear()
                        it.addAll(createGroupieData(resultList))
                        it.notifyDataSetChanged()
                        // An empty result hides the list and shows the no-results text instead;
                        // any result reverses this.
                        if (resultList.isEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.noResultsTextView).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.noResultsTextView).visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * Closing the search view restores the full list; returning false leaves the default close
     * behaviour in place.
     */
    override fun onClose(): Boolean {
        search("")
        return false
    }

    // Only a cleared query triggers a search here, restoring the full list
    override fun onQueryTextChange(newText: String): Boolean {
        if (newText.isEmpty()) {
            search(newText)
        }
        return true
    }

    /**
     * A search runs only on submit; returning true marks the event as handled.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        search(query)
        return true
    }

    /**
     * Trimming turns a whitespace-only query into an empty one, which restores the full list
     * rather than matching spaces.
     */
    private fun search(query: String) {
        val trimmedQuery = query.trim()

        val searchTask = SearchTask(trimmedQuery)
        searchExecutor.execute(searchTask)
    }
}
