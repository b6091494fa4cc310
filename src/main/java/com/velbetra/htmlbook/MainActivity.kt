/*
 * Single activity that hosts every screen in one fragment container and holds the app-wide state
 * that screens reach through the static getInstance. attachBaseContext applies the stored
 * language. onCreate then applies the stored theme before super.onCreate, loads the book, turns
 * optional intent extras into NavigationData, wires the toolbar and drawer, opens billing and
 * hands the screen flow to ViewStateController. Billing runs its own path: once connected,
 * onBillingReady fills priceData and passes owned purchases through handlePurchases, which sets
 * isProAccount. getUnlockedChapterCount and getNextChapterIndex read that flag to decide how many
 * sections are open.
 */
package com.velbetra.htmlbook

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velbetra.htmlbook.controller.language.ApplicationLanguageHelper
import com.velbetra.htmlbook.controller.language.MultiLanguageController
import com.velbetra.htmlbook.model.AppThemeEnum
import com.velbetra.htmlbook.model.Bookmark
import com.velbetra.htmlbook.model.BookmarkSharedViewModel
import com.velbetra.htmlbook.model.Chapter
import com.velbetra.htmlbook.model.DataManager
import com.velbetra.htmlbook.model.NavigationData
import com.velbetra.htmlbook.model.OnPropertyChangeListener
import com.velbetra.htmlbook.model.Settings
import com.velbetra.htmlbook.view.base.BaseFragment
import com.velbetra.htmlbook.view.base.CustomDrawerLayout
import com.velbetra.htmlbook.view.base.SearchFragment
import com.velbetra.htmlbook.view.page.ProAccountDialogFragment
import com.velbetra.htmlbook.view.page.RateDialogFragment
import com.velbetra.htmlbook.viewstate.ViewStateController
import com.velbetra.htmlbook.viewstate.ViewStateEnum
import java.util.Locale
import kotlin.math.min

class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {

    companion object {
        private const val THEME_KEY = "APP_THEME"
        private const val RATING_KEY = "RATING"
        /**
         * Sections open without a pro purchase; getUnlockedChapterCount caps this at the book's
         * size, so a two-section book unlocks 2, not 3.
         */
        private const val FREE_CHAPTER_COUNT = 3
        private const val YEAR_SUBSCRIPTION_SKU = "year_pro_subs"
        private const val THREE_MONTHS_SUBSCRIPTION_SKU = "pro_subs"
        private const val PRO_SKU = "pro_sku"
        /**
         * A purchase counts as pro when any of its skus is in this list, so both subscriptions and
         * the one-time purchase unlock the same things.
         */
        private val PRO_SKUS = listOf(YEAR_SUBSCRIPTION_SKU, THREE_MONTHS_SUBSCRIPTION_SKU, PRO_SKU)

        /**
         * Set at the start of onCreate; calling getInstance before any onCreate throws on the !!.
         * A recreated activity overwrites it with the new instance.
         */
        private var instance: MainActivity? = null

        /** Display width in px, set when the activity is created. */
        var SCREEN_WIDTH = 0f

        @JvmStatic
        fun getInstance(): MainActivity = instance!!
    }

    /**
     * The lateinit fields here are filled in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: Settings
    lateinit var languageController: MultiLanguageController
    lateinit var dataManager: DataManager
    /**
     * Null until onCreate builds it; onSaveInstanceState checks with ?., and every other caller
     * here uses !!.
     */
    var viewStateController: ViewStateController? = null
    lateinit var toggle: ActionBarDrawerToggle
    var searchItem: MenuItem? = null
    var searchView: SearchView? = null
    lateinit var sharedPreferences: SharedPreferences
    var navigationData: NavigationData? = null
    /**
     * Filled by querySkuDetails and keyed by sku id; launchBillingFlow looks skus up here, so a
     * sku without an answer yet starts no purchase.
     */
    val priceData = HashMap<String, SkuDetails>()
    lateinit var billingClient: BillingClient
    /**
     * Only handlePurchases sets it, and only to true; nothing here sets it back to false.
     */
    var isProAccount = false
        private set
    /**
     * Holds a single listener: setProAccountListener replaces any earlier one, and null clears it.
     */
    private var proAccountListener: OnPropertyChangeListener<Boolean>? = null
    /**
     * Kept on the instance, so a recreated activity may offer the rate dialog again unless a
     * rating is stored.
     */
    private var isRateDialogTried = false
    private var appTheme = AppThemeEnum.WHITE
    val isWhiteTheme: Boolean
        get() = appTheme == AppThemeEnum.WHITE

    override fun attachBaseContext(base: Context) {
        // The activity's own context is not attached yet, so the language controller reads the
        // chosen language from the base context.
        val languageContext = ApplicationLanguageHelper.wrap(base, MultiLanguageController(base).language)
        // With its resources taken, the wrapper takes no other configuration, so AppCompat keeps
        // the language in the configuration that it applies over it.
        languageContext.resources
        super.attachBaseContext(languageContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = this
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The stored string must be an AppThemeEnum name or valueOf throws; with nothing stored,
        // the default name gives WHITE.
        appTheme = AppThemeEnum.valueOf(sharedPreferences.getString(THEME_KEY, AppThemeEnum.WHITE.name)!!)
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(if (isWhiteTheme) R.style.WhiteTheme else R.style.BlackTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        SCREEN_WIDTH = resources.displayMetrics.widthPixels.toFloat()

        settings = Settings(this)
        languageController = MultiLanguageController(this)
        dataManager = DataManager()
        // The book is loaded before any state is set, because the chapter helpers below index
        // dataManager.book.
        dataManager.loadData(this)
        val type = intent.getStringExtra("type")
        val data = intent.getStringExtra("data")
        val locale = intent.getStringExtra("locale")
        // A deep link needs all three extras; if any is missing, navigationData stays null and the
        // normal start runs. An unknown type name makes valueOf throw.
        if (type != null && data != null && locale != null) {
            navigationData = NavigationData(data, locale, ViewStateEnum.valueOf(type))
        }

        setupToolbarAndDrawer()
        setupBilling()

        // Gets the saved bundle, which onSaveInstanceState fills through save.
        viewStateController = ViewStateController(this, savedInstanceState)
        // Splash shows only on a cold start without a deep link. A restored or deep-linked start
        // goes straight to the controller's current state, which must be non-null then or the !!
        // throws.
        if (savedInstanceState == null && navigationData == null) {
            setState(ViewStateEnum.SPLASH)
        } else {
            setState(viewStateController!!.currentState!!)
        }
    }

    private fun setupToolbarAndDrawer() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout = findViewById<CustomDrawerLayout>(R.id.drawerLayout)
        toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.menu, R.string.menu)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Each drawer row closes the drawer before it switches the screen.
        mapOf(
            R.id.contentsTextView to ViewStateEnum.CONTENT,
            R.id.digitalAppsTextView to ViewStateEnum.APPS_PROMO,
            R.id.paperBooksTextView to ViewStateEnum.PAPER_BOOKS_PROMO,
            R.id.privacyPolicyTextView to ViewStateEnum.PRIVACY_POLICY
        ).forEach { (id, state) ->
            findViewById<View>(id).setOnClickListener {
                drawerLayout.closeDrawers()
                setState(state)
            }
        }

        val themeSwitch = findViewById<SwitchCompat>(R.id.themeSwitch)
        // Checked means the black theme.
        themeSwitch.isChecked = !isWhiteTheme
        themeSwitch.setOnCheckedChangeListener { _, isBlack ->
            val newTheme = if (isBlack) AppThemeEnum.BLACK else AppThemeEnum.WHITE
            // The choice is saved first; recreate then runs onCreate again, which reads it back
            // before super.onCreate.
            sharedPreferences.edit().putString(THEME_KEY, newTheme.name).apply()
            recreate()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A new SearchView is made each time the menu is built, and the fields point at the latest
        // one.
        searchView = SearchView(this)
        searchItem = menu.add(R.string.search)
            .setIcon(android.R.drawable.ic_menu_search)
            .setActionView(searchView)
        searchItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        // A search screen resumed before the menu existed shows the item now.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // Search shows only while a SearchFragment is on screen, and that fragment then receives
        // the query and close events.
        searchItem!!.isVisible = currentFragment is SearchFragment
        if (currentFragment is SearchFragment) {
            searchView!!.setOnQueryTextListener(currentFragment)
            searchView!!.setOnCloseListener(currentFragment)
        }

        // The language item always stays on the bar; its title comes from the controller, and
        // tapping it starts the language change.
        menu.add(languageController.titleForActionBarButton)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener {
                languageController.initChangeLanguageFlow(this)
                true
            }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Screen state goes into the same bundle that onCreate later passes to
        // ViewStateController.
        viewStateController?.save(outState)
    }

    override fun onBackPressed() {
        // Back is handed entirely to the controller; super.onBackPressed is not called, so this
        // method never finishes the activity by itself.
        viewStateController!!.onBackPressed()
    }

    fun setState(state: ViewStateEnum) {
        viewStateController!!.setCurrentState(state, true)
    }

    fun replaceFragment(fragment: BaseFragment, isForward: Boolean) {
        // commit is asynchronous, so the new fragment appears only once the main looper runs,
        // which is why the tests idle after each tap. Forward moves animate as open and backward
        // moves as close.
        supportFragmentManager.beginTransaction()
            .setTransition(if (isForward) FragmentTransaction.TRANSIT_FRAGMENT_OPEN else FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    fun updateScreenTitle(title: String) {
        // Needs an action bar; setupToolbarAndDrawer installs the toolbar as one during onCreate.
        supportActionBar!!.title = title
    }

    /** Recreates the activity, so that a new language applies. */
    fun restartApp() {
        recreate()
    }

    // Book

    fun getUnlockedChapterCount(): Int =
        if (isProAccount) dataManager.book.size else min(FREE_CHAPTER_COUNT, dataManager.book.size)

    /** A section without pages is not written yet ("coming soon"). */
    fun isActive(index: Int): Boolean = dataManager.book[index].subChapters.isNotEmpty()

    /**
     * Going back checks only the start: index 0 gives -1, meaning none; otherwise the result is
     * index - 1, whether or not that section is active.
     */
    fun getPrevChapterIndex(index: Int): Int = if (index > 0) index - 1 else -1

    fun getNextChapterIndex(index: Int): Int {
        val next = index + 1
        // The next section must be unlocked and must have pages, else -1. Take an unpaid user and
        // a ten-section book: the unlocked count is min(3, 10) = 3. From index 1 the next is 2.
        // From index 2 the next would be 3, which is not below 3, so the result is -1. With pro
        // the count is 10.
        return if (next < getUnlockedChapterCount() && isActive(next)) next else -1
    }

    /** The bookmark always names the section: a page's parent, or the section itself. */
    fun createBookmark(chapter: Chapter, position: Int, offsetY: Int = -1): Bookmark =
        Bookmark(if (chapter.isHasParent) chapter.parentId else chapter.id, position, offsetY)

    fun goToBookmark(bookmark: Bookmark) {
        // The bookmark goes into the activity-scoped view model before the state switch, so it is
        // already there when the page state starts.
        ViewModelProviders.of(this).get(BookmarkSharedViewModel::class.java).select(bookmark)
        setState(ViewStateEnum.BOOK_PAGE)
    }

    // Pro account

    fun showProAccountDialog() {
        // This tag is how the dialog is found again, as the tests do.
        ProAccountDialogFragment().show(supportFragmentManager, "ProAccountDialogFragment")
    }

    fun setProAccountListener(listener: OnPropertyChangeListener<Boolean>?) {
        proAccountListener = listener
    }

    fun yearSubscribe() = launchBillingFlow(YEAR_SUBSCRIPTION_SKU)

    fun threeMonthsSubscribe() = launchBillingFlow(THREE_MONTHS_SUBSCRIPTION_SKU)

    fun buy() = launchBillingFlow(PRO_SKU)

    private fun launchBillingFlow(sku: String) {
        // With no details for the sku, for example before billing has answered, the tap does
        // nothing.
        priceData[sku]?.let {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build())
        }
    }

    private fun setupBilling() {
        // This activity is the purchases listener, so completed flows arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Only a successful setup queries prices and purchases; otherwise priceData stays
                // empty.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    onBillingReady()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun onBillingReady() {
        // Prices are fetched per sku type, since one query covers only one type.
        querySkuDetails(BillingClient.SkuType.SUBS, listOf(YEAR_SUBSCRIPTION_SKU, THREE_MONTHS_SUBSCRIPTION_SKU))
        querySkuDetails(BillingClient.SkuType.INAPP, listOf(PRO_SKU))
        for (skuType in listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)) {
            // Owned purchases of both types go through the same handling as new ones, so a fresh
            // activity regains pro from what is already owned; the response code is not checked.
            billingClient.queryPurchasesAsync(skuType) { _, purchases -> handlePurchases(purchases) }
        }
    }

    private fun querySkuDetails(skuType: String, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build()
        // Answers merge into priceData by sku; a null list adds nothing, and the response code is
        // not checked.
        billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
            skuDetailsList?.forEach { priceData[it.sku] = it }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Any non-OK result, such as a cancelled flow, changes nothing.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases)
        }
    }

    private fun handlePurchases(purchases: List<Purchase>?) {
        // Only purchased, not pending, purchases with a pro sku pass; a pending pro_sku or any
        // other sku is skipped.
        purchases?.filter { purchase ->
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.skus.any { it in PRO_SKUS }
        }?.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                // An unacknowledged purchase gets acknowledged, but the answer is ignored and pro
                // is granted without waiting for it.
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) {}
            }
            isProAccount = true
            // The listener fires once per matching purchase, so two owned pro purchases call it
            // twice.
            proAccountListener?.onChanged(true)
        }
    }

    // Rate

    /** Offers the rate dialog once a run, and never after the user has rated. */
    fun tryShowRateDialog() {
        // Any stored rating, low or high, blocks the dialog for good; the flag limits it to one
        // offer per activity instance.
        if (!isRateDialogTried && !sharedPreferences.contains(RATING_KEY)) {
            // The flag is set before the dialog shows, so a second call while it is up does
            // nothing.
            isRateDialogTried = true
            RateDialogFragment().show(supportFragmentManager, "RateDialogFragment")
        }
    }

    fun rate(stars: Int) {
        // Every rating is stored, and the stored rating is what stops tryShowRateDialog later.
        sharedPreferences.edit().putInt(RATING_KEY, stars).apply()
        // 4 or 5 stars open this app's store page; 1 to 3 stars only show the thanks toast.
        if (stars >= 4) {
            openUrl("market://details?id=$packageName")
        } else {
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show()
        }
    }

    // Library

    fun isUserFromUkraine(): Boolean = Tools.getUserCountry(this) == "ua"

    /**
     * Follows the app's interface language, unlike isUserFromUkraine, which compares the user's
     * country with "ua".
     */
    fun isUA(): Boolean = languageController.isUk

    /** The device's locale, not the one the app's language wraps this activity in. */
    fun getSystemLocale(): Locale = Tools.getSystemLocale(applicationContext)

    fun getScreenWidth(): Float = SCREEN_WIDTH

    fun runAppOrOpenPlayMarket(packageName: String) {
        // Null when the package is not installed or has no launcher entry; in that case its store
        // page opens instead.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            openUrl("market://details?id=$packageName")
        }
    }

    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
