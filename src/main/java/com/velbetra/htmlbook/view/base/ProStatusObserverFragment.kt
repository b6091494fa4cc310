/*
 * Fragment base that tells subclasses when the account's pro status changes. On each resume it
 * hands a listener to the controller, and that listener passes the new value to
 * onProStatusChanged.
 */
package com.velbetra.htmlbook.view.base

import com.velbetra.htmlbook.model.OnPropertyChangeListener

abstract class ProStatusObserverFragment  : BaseFragment() {
    private var proStatusListener: OnPropertyChangeListener<Boolean>? = null

    override fun onResume() {
        super.onResume()

        enableProStatusListener()
    }

    override fun onPause() {
        disableProStatusListener()

        super.onPause()
    }

    private fun enableProStatusListener() {
        // The listener is built once and reused, so every resume registers the same object.
        if (proStatusListener == null) {
            proStatusListener = object : OnPropertyChangeListener<Boolean> {
                override fun onChanged(newItem: Boolean?) {
                    onProStatusChanged(newItem as Boolean)
                }
            }

        }
        controller.setProAccountListener(proStatusListener)
    }

    private fun disableProStatusListener() {
    }

    protected abstract fun onProStatusChanged(isPro: Boolean)
}
