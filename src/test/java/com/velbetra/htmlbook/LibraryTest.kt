/*
 * Robolectric tests of the three drawer screens that lead outside the app: digital apps, paper
 * books and the privacy policy. Each test starts the app with startApp, taps a drawer row, and
 * checks which tiles show and which URL or activity a tile starts. simCountry must run before
 * startApp so the new activity sees a Ukrainian SIM. startedUrl reads the next intent the activity
 * started.
 */
package com.velbetra.htmlbook

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sets the SIM country on the application's telephony service; Robolectric resets it between
 * tests, so the setting lasts for one test.
 */
fun simCountry(country: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso(country)
}

/**
 * Visibilities come back in the order the ids were given.
 */
fun MainActivity.visibility(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }

/**
 * nextStartedActivity takes the oldest started intent off the queue, so each call sees a later
 * one; the !! fails the test if that intent has no data.
 */
fun MainActivity.startedUrl(): String = shadowOf(this).nextStartedActivity.dataString!!

@RunWith(RobolectricTestRunner::class)
class DigitalAppsTest {
    /**
     * These tiles are shown only to users from Ukraine.
     */
    private val ukrainianTiles = intArrayOf(R.id.pddExamContainer, R.id.pddContainer, R.id.myLawyerContainer)

    @Test
    fun tilesOpenTheirAppOrItsStorePageAndTheRepairManualGridComesFromTheList() {
        val activity = startApp().get()
        activity.click(R.id.digitalAppsTextView)
        assertEquals("Digital apps", activity.supportActionBar!!.title)
        // Without a SIM country the three tiles are hidden while the other app tiles show.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), activity.visibility(*ukrainianTiles))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.carDrivingContainer).visibility)
        // The app is not installed, so the tile falls back to its store page.
        activity.click(R.id.carDrivingContainer)
        assertEquals("market://details?id=com.velbetra.cardriving", activity.startedUrl())

        val launcher = ComponentName("com.velbetra.medicalaid", "com.velbetra.medicalaid.Main")
        // Registering a launcher activity for the package makes getLaunchIntentForPackage return
        // an intent, so the tile starts that app instead of the store.
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.click(R.id.medicalAidContainer)
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)

        val grid = activity.findViewById<ViewGroup>(R.id.repairManualsContainer)
        // The grid's rows hold 3 and then 1 entry.
        assertEquals(listOf(3, 1), (0 until grid.childCount).map { (grid.getChildAt(it) as ViewGroup).childCount })
        val first = (grid.getChildAt(0) as ViewGroup).getChildAt(0)
        assertEquals("Toyota Corolla", first.findViewById<TextView>(R.id.title).text)
        assertTrue(first.findViewById<android.widget.ImageView>(R.id.image).drawable != null)
        // Each grid cell opens its own store page.
        first.performClick()
        assertEquals("market://details?id=com.velbetra.repair.corolla", activity.startedUrl())
    }

    @Test
    fun ukrainianSimShowsTheUkrainianTilesAndAProUserGetsNoGrid() {
        simCountry("ua")
        val activity = startApp().get()
        // A pro purchase is fed in directly. The result is built with no code set, and it must
        // pass onPurchasesUpdated's OK check for pro to take effect.
        activity.onPurchasesUpdated(com.android.billingclient.api.BillingResult.newBuilder().build(), mutableListOf(purchase("pro_sku")))
        activity.click(R.id.digitalAppsTextView)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), activity.visibility(*ukrainianTiles))
        // A pro user with a Ukrainian SIM sees no manuals grid at all.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.repairManualsTotalContainer).visibility)
    }

    @Test
    @Config(qualifiers = "uk-rUA")
    fun aUkrainianDeviceGetsNoGrid() {
        val activity = startApp().get()
        activity.click(R.id.digitalAppsTextView)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.repairManualsTotalContainer).visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class PaperBooksTest {
    @Test
    fun outsideUkraineOnlyTheShopBooksShowAndOpenTheOtherShop() {
        val activity = startApp().get()
        activity.click(R.id.paperBooksTextView)
        // Outside Ukraine all four Ukrainian-only books are hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), activity.visibility(R.id.examContainer, R.id.pdd1Container, R.id.pdd2Container, R.id.lawyerContainer))
        activity.click(R.id.carDrivingContainer)
        assertTrue(activity.startedUrl().startsWith("https://buyautobook.ru/uchebniki/vozhdenie/"))
    }

    @Test
    fun inUkraineRoadRulesFollowTheInterfaceLanguage() {
        simCountry("ua")
        val activity = startApp().get()
        activity.click(R.id.paperBooksTextView)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), activity.visibility(R.id.examContainer, R.id.pdd1Container, R.id.pdd2Container, R.id.lawyerContainer))
        activity.click(R.id.pdd1Container)
        // With the default interface language, the road-rules tile opens one page; after the
        // switch to Ukrainian below, it opens another.
        assertTrue(activity.startedUrl().contains("/pravila-dorozhnogo-dvizhenija-ukrainy-2022-s-kommentarijami"))
        activity.click(R.id.carStructureContainer)
        assertTrue(activity.startedUrl().startsWith("https://bizlit.com.ua/avtoliteratura/uchebnik-po-ustrojstvu"))

        // commit writes synchronously, so the next activity's attachBaseContext already sees the
        // stored language.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SELECTED_LANGUAGE_KEY", "uk").commit()
        // The SIM country set above still applies to this second activity.
        val ukrainian = startApp().get()
        ukrainian.click(R.id.paperBooksTextView)
        ukrainian.click(R.id.pdd1Container)
        assertTrue(ukrainian.startedUrl().contains("/pravyla-dorozhnogo-ruhu-ukrainy-2022.html"))
    }
}

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {
    @Test
    fun policyOfTheCurrentLanguageLoadsAndEachOneSaysWhatIsKept() {
        val activity = startApp().get()
        activity.click(R.id.privacyPolicyTextView)
        assertEquals("Privacy policy", activity.supportActionBar!!.title)
        // With the default English locale, the English policy asset loads.
        assertEquals("file:///android_asset/privacy_policy_en.html", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Each language's policy file is read straight from assets and must mention the kept
        // settings and bookmark; the Ukrainian file is suffixed ua, not uk.
        for ((file, words) in mapOf("en" to listOf("settings", "bookmark"), "ua" to listOf("налаштування", "закладку"), "ru" to listOf("настройки", "закладку"))) {
            val text = activity.assets.open("privacy_policy_$file.html").bufferedReader().readText()
            words.forEach { assertTrue("$file: $it", text.contains(it)) }
        }
    }
}
