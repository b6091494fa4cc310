/*
 * Drives MainActivity's navigation as a state machine over ViewStateEnum. It creates or reuses one
 * fragment per state, swaps it in with replaceFragment and remembers it in backStack. The init
 * block first restores the current and previous state from the saved bundle, and navigationData
 * then overrides the current state. A back press is either handled by the fragment's own
 * onBackPressed, found by reflection, or follows a fixed map that leads to CONTENT and from
 * CONTENT to EXIT, which finishes the activity. save writes both states and every cached fragment
 * into one bundle.
 */
package com.velbetra.htmlbook.viewstate

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.view.base.BaseFragment
import com.velbetra.htmlbook.view.page.PrivacyPolicyViewFragment
import com.velbetra.htmlbook.view.page.SplashViewFragment
import com.velbetra.htmlbook.view.page.book.NewBookPageFragment
import com.velbetra.htmlbook.view.page.book.content.GroupieBookContentFragment
import com.velbetra.htmlbook.view.page.book.promo.DigitalLibraryViewFragment
import com.velbetra.htmlbook.view.page.book.promo.PaperLibraryViewFragment

class ViewStateController(private val controller: MainActivity, private val toLoad: Bundle?) {
    private val CURRENT_VIEW_STATE = "CURRENT_VIEW_STATE"
    private val PREV_VIEW_STATE = "PREV_VIEW_STATE"
    private var currentFragment: BaseFragment? = null
    /**
     * Holds at most one fragment per state, not a history. CONTENT and the promo and privacy
     * states reuse their entry, while SPLASH and BOOK_PAGE always create a new fragment even
     * though one is stored.
     */
    private val backStack = hashMapOf<ViewStateEnum, BaseFragment>()
    var currentState: ViewStateEnum? = ViewStateEnum.CONTENT
        private set
    private var prevState: ViewStateEnum? = null
    /**
     * Gate for every state change; when it returns false, setCurrentState shows the pro account
     * dialog instead of navigating.
     */
    private fun isUnlocked(newState: ViewStateEnum): Boolean {
       return true
    }


    /**
     * The order matters: a saved bundle is read first, then navigationData, when present, decides
     * the current state.
     */
    init {
        if (toLoad != null) {

            currentState = toLoad.getSerializable(CURRENT_VIEW_STATE) as ViewStateEnum

            toLoad.getSerializable(PREV_VIEW_STATE)?.let {
                prevState = it as ViewStateEnum
            }
        }
        if (controller.navigationData != null) {
            currentState = controller.navigationData?.type
        }
    }

    /**
     * prevState changes only on a real transition, and changeState runs before currentState is
     * updated. EXIT is never recorded as the current state or cached. Going back to CONTENT also
     * offers the rate dialog.
     */
    fun setCurrentState(newState: ViewStateEnum, isForward: Boolean) {
            if (isUnlocked(newState)) {
                if (currentState != newState) {
                    // Requires currentState to be non-null whenever the state actually changes.
                    prevState = currentState!!
                }

                changeState(newState, isForward)

                if (newState != ViewStateEnum.EXIT) {
                    currentState = newState

                    // Caches the fragment that changeState just assigned, under the new state's
                    // key.
                    currentFragment?.let { backStack[newState] = it }
                }

                if (!isForward && newState == ViewStateEnum.CONTENT) {
                    controller.tryShowRateDialog()
                }
            } else {
                controller.showProAccountDialog()
            }
        }


    /**
     * For the cached states, loadFromBundle runs only when the fragment is newly created. It is
     * posted to the main looper so it runs after the current main-thread message, once
     * replaceFragment has returned.
     */
    private fun changeState(newState: ViewStateEnum?, isForward: Boolean) {
        when (newState) {
            ViewStateEnum.CONTENT -> {
                val isFragmentFromStack = backStack.containsKey(ViewStateEnum.CONTENT)
                var isFirstLoad = false

                currentFragment = (if (isFragmentFromStack)
                    backStack[ViewStateEnum.CONTENT]
                else {
                    isFirstLoad = true
                    GroupieBookContentFragment()
                })

                controller.replaceFragment(currentFragment!!, isForward)

                if(isFirstLoad){
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {

                            // Reads currentFragment when the runnable runs, not when it is posted,
                            // so it targets whichever fragment is current at that time.
                            currentFragment!!.loadFromBundle(toLoad)

                        }
                    })
                }

                return
            }
            ViewStateEnum.PRIVACY_POLICY -> {
                val isFragmentFromStack = backStack.containsKey(ViewStateEnum.PRIVACY_POLICY)
                var isFirstLoad = false
                currentFragment = (if (isFragmentFromStack)
                    backStack[ViewStateEnum.PRIVACY_POLICY]
                else {
                    isFirstLoad = true
                    PrivacyPolicyViewFragment()
                })

                controller.replaceFragment(currentFragment!!, isForward)

                if (isFirstLoad) {
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {

                            currentFragment!!.loadFromBundle(toLoad)

                        }
                    })
                }
                return
            }
            ViewStateEnum.APPS_PROMO -> {
                val isFragmentFromStack = backStack.containsKey(ViewStateEnum.APPS_PROMO)
                var isFirstLoad = false

                currentFragment = (if (isFragmentFromStack)
                    backStack[ViewStateEnum.APPS_PROMO]
                else {
                    isFirstLoad = true
                    DigitalLibraryViewFragment()
                })

                controller.replaceFragment(currentFragment!!, isForward)

                if(isFirstLoad){
                    // The activity's main looper is the same thread that Looper.getMainLooper()
                    // returns in the other branches.
                    Handler(controller.mainLooper).post(object : Runnable {
                        override fun run() {

                            currentFragment!!.loadFromBundle(toLoad)

                        }
                    })
                }

                return
            }
            ViewStateEnum.PAPER_BOOKS_PROMO -> {
                val isFragmentFromStack = backStack.containsKey(ViewStateEnum.PAPER_BOOKS_PROMO)
                var isFirstLoad = false

                currentFragment = (if (isFragmentFromStack)
                    backStack[ViewStateEnum.PAPER_BOOKS_PROMO]
                else {
                    isFirstLoad = true
                    PaperLibraryViewFragment()
                })

                controller.replaceFragment(currentFragment!!, isForward)

                if(isFirstLoad){
                    Handler(controller.mainLooper).post(object : Runnable {
                        override fun run() {

                            currentFragment!!.loadFromBundle(toLoad)

                        }
                    })
                }

                return
            }
            // The splash fragment is always new and never receives the saved bundle.
            ViewStateEnum.SPLASH -> {

                currentFragment = SplashViewFragment()

                controller.replaceFragment(currentFragment!!, isForward)
                return
            }
            ViewStateEnum.BOOK_PAGE -> {
                // The book page is always recreated and reloaded from the bundle on every visit,
                // so cached instances are never reused.
                currentFragment = NewBookPageFragment()

                controller.replaceFragment(currentFragment!!, isForward)

                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        currentFragment!!.loadFromBundle(toLoad)

                    }
                })

                return
            }

            // The activity finishes; setCurrentState then skips recording this state.
            ViewStateEnum.EXIT -> {
                controller.finish()
                return
            }
            null -> {}
        }
    }


    /**
     * With no fragment yet, back goes straight to the state map. With a fragment, back is acted on
     * only after the fragment is inited; before that the press is ignored.
     */
    fun onBackPressed() {
        if (currentFragment == null) {
            doBackState()
        } else if (currentFragment!!.isInited) {
            // Fragments may handle back themselves; without such a method fall back to the state change
            try {
                // getMethod finds only public methods, including inherited ones. An exception
                // thrown inside the handler arrives wrapped in an InvocationTargetException and
                // also falls back to the state change.
                val methodOnBackPressed = currentFragment!!.javaClass.getMethod("onBackPressed")
                methodOnBackPressed.invoke(currentFragment)
            } catch (e: Exception) {
                doBackState()
            }
        }
    }

    private fun doBackState() {
        setCurrentState(getBackState(currentState!!), false)
    }

    /**
     * Every back step leads toward exit: BOOK_PAGE, for example, goes to CONTENT, and CONTENT goes
     * to EXIT. SPLASH and EXIT fall through to EXIT.
     */
    private fun getBackState(state: ViewStateEnum): ViewStateEnum {
        when (state) {
            ViewStateEnum.CONTENT -> return ViewStateEnum.EXIT
            ViewStateEnum.APPS_PROMO -> return ViewStateEnum.CONTENT
            ViewStateEnum.PAPER_BOOKS_PROMO -> return ViewStateEnum.CONTENT
            ViewStateEnum.PRIVACY_POLICY -> return ViewStateEnum.CONTENT
            ViewStateEnum.BOOK_PAGE -> return ViewStateEnum.CONTENT
            else -> {}
        }
        return ViewStateEnum.EXIT
    }

    /**
     * All cached fragments write into the same bundle as the two states. A new fragment later
     * reads it back through loadFromBundle, using the bundle passed to the constructor.
     */
    fun save(toSave: Bundle) {
        toSave.putSerializable(CURRENT_VIEW_STATE, currentState)
        toSave.putSerializable(PREV_VIEW_STATE, prevState)
        backStack.entries.forEach { f ->
            f.value.saveToBundle(toSave)
        }
    }
}
