package com.velbetra.htmlbook.view.base

import androidx.appcompat.widget.SearchView

abstract class SearchFragment : ProStatusObserverFragment(), SearchView.OnQueryTextListener, SearchView.OnCloseListener {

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
