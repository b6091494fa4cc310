package com.velbetra.htmlbook.view.base

import androidx.appcompat.widget.SearchView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class SearchFragment : ProStatusObserverFragment(), SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    companion object {
        /**
         * Runs the searches one at a time, in the order they were asked, so the latest query's
         * result is the one left on screen.
         */
        val searchExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    override fun onPause() {
        // Any failure here, including a null item or view, is swallowed so that super.onPause
        // always runs.
        try {
            controller.searchItem!!.setVisible(false)
            controller.searchView!!.setOnQueryTextListener(null)
            controller.searchView!!.setOnCloseListener(null)
        } catch (e: Exception) {
            //ignore
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The search item is visible, and this fragment receives query and close events, only
        // while it is resumed.
        if (controller.searchItem != null) {
            controller.searchItem!!.setVisible(true)
            controller.searchView!!.setOnQueryTextListener(this@SearchFragment)
            controller.searchView!!.setOnCloseListener(this@SearchFragment)
        }
    }
}
