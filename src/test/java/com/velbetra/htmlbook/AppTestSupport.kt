package com.velbetra.htmlbook

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.velbetra.htmlbook.view.base.SearchFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts MainActivity as the host would and waits past the splash. */
fun startApp(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle(5)
    return controller
}

fun idle(seconds: Long = 1) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}

/** Lets the queued searches finish and their results reach the main thread. */
fun awaitSearch() {
    SearchFragment.searchExecutor.submit {}.get()
    idle()
}

fun MainActivity.contentRows(): List<View> {
    val list = findViewById<RecyclerView>(R.id.recyclerView)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun MainActivity.contentTitles(): List<String> =
    contentRows().map { it.findViewById<TextView>(R.id.chapterTextView).text.toString() }

fun MainActivity.row(title: String): View = contentRows().first {
    it.findViewById<TextView>(R.id.chapterTextView).text.toString() == title
}

fun MainActivity.toolbarNavigationButton(): View {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    return (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
}

fun MainActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Under Robolectric a WebView loads nothing: this plays the page-finished callbacks. */
fun MainActivity.pageWebViews(): List<WebView> = pageItems().map { it.findViewById(R.id.contentWebView) }

fun MainActivity.finishPageLoads(webViews: List<WebView> = pageWebViews()) {
    webViews.forEach { shadowOf(it).webViewClient.onPageFinished(it, "about:blank") }
    idle()
}


fun MainActivity.pageTitles(): List<String> =
    pageItems().map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }

private fun MainActivity.pageItems(): List<View> {
    val container = findViewById<ViewGroup>(R.id.mainContainer)
    return (0 until container.childCount).map { container.getChildAt(it) }
}

/** Taps a section row in the contents, then a page row inside it when one is named. */
fun MainActivity.tapPage(section: String, page: String? = null) {
    row(section).performClick()
    idle()
    if (page != null) {
        row(page).performClick()
        idle()
    }
}

/** Opens a page from the contents and lets its WebViews finish loading. */
fun MainActivity.openPage(section: String, page: String? = null) {
    tapPage(section, page)
    finishPageLoads()
}
