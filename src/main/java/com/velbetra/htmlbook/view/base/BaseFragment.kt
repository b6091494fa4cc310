/*
 * Base fragment for screens hosted by MainActivity. It keeps the host as controller and sets the
 * toolbar's navigation button on each resume. It runs init once any enter animation has finished.
 * Subclasses override init for setup after the title is applied, screenTitle to name the screen,
 * and clearFields, which runs when the host activity is created.
 */
package com.velbetra.htmlbook.view.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.viewstate.ViewStateEnum

open class BaseFragment : Fragment() {
    lateinit var controller: MainActivity
        protected set
    var isInited: Boolean = false
    protected var mView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            // The cast requires the host to be MainActivity; any other activity throws
            // ClassCastException.
            controller = context as MainActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigned again here so controller is set even if onAttach skipped it, and before
        // clearFields runs.
        controller = activity as MainActivity
        clearFields()
    }

    override fun onResume() {
        super.onResume()
        // Only the CONTENT state shows the drawer icon; every other state shows an up arrow whose
        // click runs the activity's back handling.
        if (controller.viewStateController!!.currentState == ViewStateEnum.CONTENT) {
            controller.toggle.isDrawerIndicatorEnabled = true
            controller.toggle.setToolbarNavigationClickListener(null)
        } else {
            controller.toggle.isDrawerIndicatorEnabled = false
            controller.toggle.setToolbarNavigationClickListener(View.OnClickListener { controller.onBackPressed() })
            controller.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }


    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A zero nextAnim means there is no transition, so setup runs at once and null is
        // returned.
        if (nextAnim == 0)
            init()
        else {
            val anim = AnimationUtils.loadAnimation(activity, nextAnim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // Only the entering transition triggers setup, and only while the fragment is
                    // still attached to a context.
                    if (enter && context != null)
                        this@BaseFragment.init()
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            return anim
        }
        return null
    }

    protected open fun init() {
        controller.updateScreenTitle(screenTitle)
        // Set after the title update, so it becomes true only once setup has run.
        isInited = true
    }

    open val screenTitle: String
        get() = getString(R.string.menu)

    protected open fun clearFields() {}
    fun saveToSP() {

    }

    open fun loadFromBundle(toLoad: Bundle?) {

    }

    open fun saveToBundle(bundle: Bundle) {

    }
}
