/*
 * Image view that sizes itself from MainActivity's screen width and, through update, shows a
 * drawable chosen by its resource name.
 */
package com.velbetra.htmlbook.view.base.autofit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.velbetra.htmlbook.MainActivity

class AutoFittedImageView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }


    // Stretches the image to the screen width, keeping the drawable's aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Edit mode, or a view with no drawable, falls back to the parent's normal measuring.
        if (!isInEditMode && drawable != null) {
            val width = MainActivity.SCREEN_WIDTH
            // Scales the drawable's height by the same factor as its width; for example, width
            // 1080 and a 540x300 drawable give 1080 / 540 * 300 = 600.
            val height = width / drawable!!.intrinsicWidth * drawable!!.intrinsicHeight
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width.toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }

    fun setup() {
    }

    fun update(imgSource: String) {
        // Looks the drawable up by name in this app's own package, then makes the view visible
        // before setting the image.
        val imageResId = resources.getIdentifier(imgSource, "drawable", context.packageName)
        visibility = View.VISIBLE
        setImageResource(imageResId)
    }
}
