package com.velbetra.htmlbook.model

interface OnPropertyChangeListener<T> {
    /**
     * Called with the property's new value; it may be null.
     */
    fun onChanged(newItem: T?)
}
