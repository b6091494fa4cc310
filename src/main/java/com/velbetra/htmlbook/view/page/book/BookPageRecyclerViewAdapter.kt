package com.velbetra.htmlbook.view.page.book

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.controller.ChapterViewController
import com.velbetra.htmlbook.model.Chapter

/**
 * Shows each chapter as a title plus a WebView body. Each WebView stays hidden behind a progress
 * bar until its page finishes loading.
 */
class BookPageRecyclerViewAdapter(
    private var data: ArrayList<Chapter>,
    private val controller: MainActivity,
    ) : RecyclerView.Adapter<BookPageRecyclerViewAdapter.ViewHolder>() {

    /**
     * Counts the page loads that have finished since the last setLoadListener call. It is compared
     * with boundItemCount, the loads started by binds since then, to fire onLoadListener.
     */
    var loadedItemCount = 0
    var boundItemCount = 0
    var onLoadListener: (() -> Unit)? = null

    var sQuery: String = ""

    /**
     * Resets the counter so a new listener waits for a fresh round of page loads.
     */
    fun setLoadListener(onLoadListener: (() -> Unit)?) {
        loadedItemCount = 0
        boundItemCount = 0
        this.onLoadListener = onLoadListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.book_page_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = data[position]
        currentItem?.let { chapter ->
            holder.titleTextView.text = chapter.title
            // Title size follows the user's font scale, for example 1.5 gives 27.
            holder.titleTextView.textSize = 18f * controller.settings.fontScale

            if (controller.isWhiteTheme) {
                holder.titleTextView.setTextColor(ContextCompat.getColor(controller, R.color.dark))
            } else {
                holder.titleTextView.setTextColor(ContextCompat.getColor(controller, R.color.white))
            }
            val text = ChapterViewController(chapter).getDecoratedContent(controller, sQuery)
            // A recycled holder hides its old page behind the progress bar until the new one loads.
            holder.progressBar.visibility = View.VISIBLE
            holder.contentWebView.visibility = View.INVISIBLE
            // A new client is set on every bind, so the callback always updates the holder it was
            // bound with.
            holder.contentWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    holder.progressBar.visibility = View.GONE
                    holder.contentWebView.visibility = View.VISIBLE
                    // The find runs once the page has loaded, so that it sees the new chapter.
                    // With an empty query nothing matches, so a recycled view keeps no highlights
                    // from an earlier search.
                    holder.contentWebView.findAllAsync(sQuery)

                    // Fire the load listener once every bound item has finished loading
                    loadedItemCount++
                    if (loadedItemCount >= boundItemCount) {
                        onLoadListener?.invoke()
                        // Cleared so the listener runs only once. Later loads from rebinding or
                        // scrolling only raise the counter.
                        onLoadListener = null
                    }
                }
            }
            boundItemCount++
            holder.contentWebView.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "UTF-8", null)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only swaps the list. The caller must notify the adapter of the change.
     */
    fun setData(data: ArrayList<Chapter>) {
        this.data = data
    }

    /**
     * Takes effect only on the next bind of each item.
     */
    fun setSearchQuery(searchQuery: String) {
        sQuery = searchQuery
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView: TextView = view.findViewById(com.velbetra.carstructure.R.id.titleTextView)
        var contentWebView: WebView = view.findViewById(com.velbetra.carstructure.R.id.contentWebView)
        var progressBar: ProgressBar = view.findViewById(com.velbetra.carstructure.R.id.progressBar)

        init {
            // Set once per holder, so recycled views keep this setting.
            val webSettings: WebSettings = contentWebView.settings
            webSettings.javaScriptEnabled = true
        }
    }


}
