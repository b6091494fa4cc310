/*
 * Image view that holds a url string. The url is read from the first attribute of the
 * AppCompatImageView styleable when the view is inflated from XML, and stays empty when the view
 * is built in code.
 */
package com.velbetra.htmlbook.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.velbetra.htmlbook.R

class LinkedImageView : AppCompatImageView {
    var url = ""

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.AppCompatImageView, 0, 0
        )
        try {
            // The string template turns a missing attribute into the text "null" instead of a null
            // url.
            url = "${array.getString(0)}"
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if reading throws.
            array.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.AppCompatImageView, 0, 0
        )
        try {
            url = "${array.getString(0)}"
        } finally {
            array.recycle()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setup() {
    }

}
