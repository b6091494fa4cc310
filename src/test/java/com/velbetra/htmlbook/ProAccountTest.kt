/*
 * Robolectric tests of the pro purchase path and the rate dialog, with builders and a fake billing
 * client. skuDetails and purchase build library objects from JSON. FakeBillingClient answers
 * queries synchronously from maps and records launched skus and acknowledged tokens. openProDialog
 * taps into the first locked section to bring up the pro dialog. Tests either swap the fake into
 * activity.billingClient after startApp and call onBillingReady themselves, or feed purchases
 * straight into onPurchasesUpdated; fillPrices writes prices into priceData directly.
 */
package com.velbetra.htmlbook

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * One shared OK result, reused by the fake's answers and by the tests.
 */
private val OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

/**
 * Every detail is typed subs, even pro_sku. The price string is what the dialog shows, and the
 * micros are that price times a million, so 49,99 gives 49_990_000.
 */
fun skuDetails(sku: String, price: String, micros: Long) = SkuDetails(
    """{"productId":"$sku","type":"subs","price":"$price","price_amount_micros":$micros,"price_currency_code":"UAH","title":"$sku","description":""}"""
)

/**
 * purchaseState 0 reads as purchased, and acknowledged defaults to true, so handlePurchases grants
 * pro without acknowledging. The token is token-<sku>, which lets tests tell which purchase was
 * acknowledged.
 */
fun purchase(sku: String, state: Int = 0, acknowledged: Boolean = true) = Purchase(
    """{"orderId":"order","packageName":"com.velbetra.carstructure","productId":"$sku","purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-$sku","acknowledged":$acknowledged}""",
    "signature"
)

/** The test's own billing client: answers with what the test gives it and records the calls. */
class FakeBillingClient(
    private val details: Map<String, List<SkuDetails>> = emptyMap(),
    private val owned: Map<String, List<Purchase>> = emptyMap(),
) : BillingClient() {
    // Skus in the order their flows were launched.
    val launchedSkus = ArrayList<String>()
    val acknowledgedTokens = ArrayList<String>()

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Only the first entry's sku is recorded, and no flow is shown.
        launchedSkus.add(params.zzj()[0].sku)
        return OK
    }
    // Queries answer synchronously, so priceData and pro status are settled by the time
    // onBillingReady returns; an unknown type gets an empty list.
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(OK, details[params.skuType] ?: emptyList())
    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(OK, owned[skuType] ?: emptyList())
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Records the token and answers OK at once.
        acknowledgedTokens.add(params.purchaseToken)
        listener.onAcknowledgePurchaseResponse(OK)
    }
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(feature: String) = OK
    // Calls the activity is not expected to make throw, so any such call fails the test.
    override fun queryPurchases(skuType: String) = throw UnsupportedOperationException()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun endConnection() {}
    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
    // Never reports setup, so onBillingReady runs only when a test calls it.
    override fun startConnection(listener: BillingClientStateListener) {}
    override fun isReady() = true
}

/**
 * Null if the dialog never showed, or once it has been dismissed and the removal has run.
 */
fun MainActivity.dialog(tag: String): DialogFragment? = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

/**
 * Idles so the click's effects, such as a dismissal, have run before the next check.
 */
fun DialogFragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
    idle()
}

/** Taps the first page of the fourth section, the first one past the free three. */
fun MainActivity.openProDialog(): DialogFragment {
    // Rows 0 to 2 are the free sections; tapping row 3 opens its pages, and the first page lands
    // at row 4.
    contentRows()[3].performClick()
    idle()
    contentRows()[4].performClick()
    idle()
    return dialog("ProAccountDialogFragment")!!
}

fun MainActivity.fillPrices() {
    // The non-breaking space before the currency sign appears in the dialog text as is.
    priceData["pro_subs"] = skuDetails("pro_subs", "49,99\u00A0грн", 49_990_000)
    priceData["year_pro_subs"] = skuDetails("year_pro_subs", "99,99\u00A0грн", 99_990_000)
    priceData["pro_sku"] = skuDetails("pro_sku", "75,25\u00A0грн", 75_250_000)
}

@RunWith(RobolectricTestRunner::class)
class ProAccountDialogTest {
    @Test
    fun unpaidUserGetsTheDefaultPricesAndTheHighlightFollowsTheTappedPlan() {
        val activity = startApp().get()
        assertFalse(activity.isProAccount)
        // Nothing has filled priceData, so the dialog below shows its default prices.
        assertTrue(activity.priceData.isEmpty())
        val dialog = activity.openProDialog()
        assertEquals("49,99", dialog.text(R.id.threeMonthsPriceTextView))
        assertEquals("199,99 99,99", dialog.text(R.id.yearPriceTextView))
        assertEquals("Forever for 299,99 149,99", dialog.text(R.id.buyButton))
        assertEquals(activity.getColor(R.color.dark), dialog.requireView().findViewById<TextView>(R.id.infoLabel).currentTextColor)

        val year = dialog.requireView().findViewById<View>(R.id.yearSubscribeButton)
        val threeMonths = dialog.requireView().findViewById<View>(R.id.threeMonthsSubscribeButton)
        // The three-month plan starts highlighted at full alpha with the year plan dimmed to 0.55;
        // tapping year swaps them and gives year the yellow bordered background.
        assertEquals(listOf(0.55f, 1f), listOf(year.alpha, threeMonths.alpha))
        dialog.click(R.id.yearSubscribeButton)
        assertEquals(listOf(1f, 0.55f), listOf(year.alpha, threeMonths.alpha))
        assertEquals(R.drawable.yellow_rect_with_border, shadowOf(year.background).createdFromResId)

        dialog.click(R.id.cancelButton)
        // Cancel dismisses the dialog, and the idle in click lets the removal finish.
        assertNull(activity.dialog("ProAccountDialogFragment"))
    }

    @Test
    @Config(qualifiers = "ru")
    fun billingPricesShowWithDoubledStrikePricesAndPerMonthFigures() {
        val activity = startApp().get()
        activity.fillPrices()
        val dialog = activity.openProDialog()
        assertEquals("49,99\u00A0грн", dialog.text(R.id.threeMonthsPriceTextView))
        // Per month: 49,99 / 3 = 16.66, shown as 16,7; below, 99,99 / 12 = 8.33, shown as 8,3.
        assertEquals("16,7 грн в месяц", dialog.text(R.id.threeMonthsPerMonthTextView))
        // 99,99 doubled is 199,98, shown as 199,99; 75,25 doubled is 150,50, shown as 150,00.
        assertEquals("199,99 99,99\u00A0грн", dialog.text(R.id.yearPriceTextView))
        assertEquals("8,3 грн в месяц", dialog.text(R.id.yearPerMonthTextView))
        assertEquals("Навсегда за 150,00 75,25\u00A0грн", dialog.text(R.id.buyButton))
    }

    @Test
    fun dialogFollowsTheBlackTheme() {
        // The theme key is stored before start, so onCreate picks the black theme.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("APP_THEME", "BLACK").commit()
        val dialog = startApp().get().openProDialog()
        assertEquals(R.style.BlackDialogTheme, dialog.theme)
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.white), dialog.requireView().findViewById<TextView>(R.id.infoLabel).currentTextColor)
    }
}

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @Test
    fun subscribeAndBuyStartTheBillingFlowForTheirSku() {
        val activity = startApp().get()
        val billing = FakeBillingClient()
        // Swapped in after start; launchBillingFlow reads this field, so the taps below reach the
        // fake.
        activity.billingClient = billing
        activity.fillPrices()
        val dialog = activity.openProDialog()
        // The three-month plan is selected by default, so the first subscribe launches pro_subs.
        // After the tap on year, the second launches year_pro_subs, and buy launches pro_sku.
        dialog.click(R.id.subscribeButton)
        dialog.click(R.id.yearSubscribeButton)
        dialog.click(R.id.subscribeButton)
        dialog.click(R.id.buyButton)
        assertEquals(listOf("pro_subs", "year_pro_subs", "pro_sku"), billing.launchedSkus)
    }

    @Test
    fun billingReadyFillsThePricesAndAnOwnedPurchaseMakesThePro() {
        val activity = startApp().get()
        val billing = FakeBillingClient(
            details = mapOf(
                BillingClient.SkuType.SUBS to listOf(skuDetails("pro_subs", "1", 1), skuDetails("year_pro_subs", "2", 2)),
                BillingClient.SkuType.INAPP to listOf(skuDetails("pro_sku", "3", 3))
            ),
            owned = mapOf(BillingClient.SkuType.SUBS to listOf(purchase("year_pro_subs", acknowledged = false)))
        )
        activity.billingClient = billing
        // The fake never calls back from startConnection, so readiness is triggered here.
        activity.onBillingReady()
        assertEquals(setOf("pro_subs", "year_pro_subs", "pro_sku"), activity.priceData.keys)
        assertTrue(activity.isProAccount)
        // Only the unacknowledged subscription was acknowledged, identified by its token.
        assertEquals(listOf("token-year_pro_subs"), billing.acknowledgedTokens)
    }

    @Test
    fun aPurchaseUnlocksEverySectionAtOnce() {
        val activity = startApp().get()
        activity.onPurchasesUpdated(OK, mutableListOf(purchase("pro_sku")))
        idle()
        assertTrue(activity.isProAccount)
        // Section 4 is past the free three, and its full alpha shows it unlocked.
        assertEquals(1f, activity.row("4. Suspension").findViewById<TextView>(R.id.chapterTextView).alpha)

        activity.openPage("4. Suspension", "Springs")
        assertEquals("Suspension", activity.supportActionBar!!.title)
        assertEquals(0.55f, activity.findViewById<View>(R.id.nextTextView).alpha)
        activity.click(R.id.nextTextView)
        // With pro, tapping next does not bring up the pro dialog.
        assertNull(activity.dialog("ProAccountDialogFragment"))
    }

    @Test
    fun anotherSkuOrAPendingPurchaseLeavesTheUserUnpaid() {
        val activity = startApp().get()
        // State 4 in the JSON reads as pending, as the next line checks.
        val pending = purchase("pro_sku", state = 4)
        assertEquals(Purchase.PurchaseState.PENDING, pending.purchaseState)
        activity.onPurchasesUpdated(OK, mutableListOf(purchase("other_sku"), pending))
        assertFalse(activity.isProAccount)
        // Neither purchase passes handlePurchases, so only the three free sections stay open.
        assertEquals(3, activity.getUnlockedChapterCount())
    }
}

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    /**
     * Opens a free section's page and goes back, which is when the tests expect the rate dialog on
     * the contents.
     */
    private fun MainActivity.backToContents() {
        openPage("2. Transmission")
        onBackPressed()
        idle()
    }

    @Test
    fun triedOnceARunAndNeverAfterARating() {
        val activity = startApp().get()
        activity.backToContents()
        activity.dialog("RateDialogFragment")!!.click(R.id.laterButton)
        assertNull(activity.dialog("RateDialogFragment"))
        // Second return in the same run: the per-instance flag keeps the dialog away.
        activity.backToContents()
        assertNull(activity.dialog("RateDialogFragment"))

        activity.rate(2)
        // A new activity has a fresh flag, yet the rating stored by rate(2) still blocks the
        // dialog.
        val next = startApp().get()
        next.backToContents()
        assertNull(next.dialog("RateDialogFragment"))
    }

    @Test
    fun rateNeedsAStarAndAHighRatingOpensTheStorePage() {
        val activity = startApp().get()
        activity.backToContents()
        val dialog = activity.dialog("RateDialogFragment")!!
        // Rating without a star shows a hint and keeps the dialog open.
        dialog.click(R.id.rateButton)
        assertEquals("Tap a star first", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)

        dialog.click(R.id.star4ImageView)
        // The tapped star switches to the filled icon.
        assertEquals(R.drawable.ic_star, shadowOf(dialog.requireView().findViewById<android.widget.ImageView>(R.id.star4ImageView).drawable).createdFromResId)
        dialog.click(R.id.rateButton)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Four stars open this app's store page and close the dialog.
        assertEquals("market://details?id=com.velbetra.carstructure", intent.dataString)
        assertNull(activity.dialog("RateDialogFragment"))
    }

    @Test
    fun aLowRatingThanksAndCancelCloses() {
        val activity = startApp().get()
        activity.backToContents()
        val dialog = activity.dialog("RateDialogFragment")!!
        dialog.click(R.id.star1ImageView)
        dialog.click(R.id.rateButton)
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast())
        // A one-star rating starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        val again = startApp().get()
        // Clearing the stored rating lets the dialog show again for the new activity.
        PreferenceManager.getDefaultSharedPreferences(again).edit().clear().commit()
        again.backToContents()
        again.dialog("RateDialogFragment")!!.click(R.id.cancelButton)
        assertNull(again.dialog("RateDialogFragment"))
    }
}
