/*
 * Shares the latest selected Bookmark through read-only LiveData. select uses setValue, so it must
 * run on the main thread.
 */
package com.velbetra.htmlbook.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BookmarkSharedViewModel() : ViewModel() {
    private val _selected : MutableLiveData<Bookmark> = MutableLiveData()
    val selected: LiveData<Bookmark>
        get() = _selected

    fun select(item :Bookmark) {
        _selected.value = item
    }
}
