/*
 * Shows a five-star rating dialog that can be closed only by its buttons, because cancelling by
 * back press or outside touch is turned off. Tapping a star stores its position as the rating and
 * redraws the stars. The rate button forwards a non-zero rating to MainActivity and closes the
 * dialog, while a zero rating only shows a toast.
 */
package com.velbetra.htmlbook.view.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R

import kotlinx.android.synthetic.main.rate_layout.*

class RateDialogFragment : DialogFragment() {
    private lateinit var controller: MainActivity
    private var stars: ArrayList<ImageView>? = null
    // Number of filled stars, from 0 to 5; 0 means no star has been chosen yet.
    private var rating: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rate_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        isCancelable = false

        controller = activity as MainActivity

        mainContainer.setBackgroundResource(if(controller.isWhiteTheme) R.drawable.white_round_rect else R.drawable.dark_round_rect)

        // The stars are added in left-to-right order, so each star's index plus one is the rating
        // it sets.
        stars = ArrayList()
        stars?.add(star0ImageView)
        stars?.add(star1ImageView)
        stars?.add(star2ImageView)
        stars?.add(star3ImageView)
        stars?.add(star4ImageView)

        updateComponents()
        addListeners()
    }

    private fun updateComponents() {
        stars!!.indices.forEach {
            // Stars with an index below the rating are filled and the rest are outlined, so rating
            // 3 fills indices 0 to 2.
            stars?.get(it)?.setImageResource(if(it < rating) R.drawable.ic_star else R.drawable.ic_star_border)
        }
    }

    private fun addListeners() {
        cancelButton.setOnClickListener { dismiss() }
        laterButton.setOnClickListener { dismiss() }
        rateButton.setOnClickListener {
            if (rating == 0) {
                Toast.makeText(controller, R.string.rating_item_1, Toast.LENGTH_SHORT).show()
            } else {
                controller.rate(rating)
                dismiss()
            }
        }
        stars!!.indices.forEach { index ->
            stars?.get(index)?.setOnClickListener {
                rating = index + 1
                updateComponents()
            }
        }
    }
}
