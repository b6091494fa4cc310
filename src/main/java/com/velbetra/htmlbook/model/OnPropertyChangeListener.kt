package com.velbetra.htmlbook.model

interface OnPropertyChangeListener {
    /**
     * The parameter is java.lang.Object rather than Any, so implementers must cast to the type
     * they expect.
     */
    fun onChanged(newItem: Object)
}
