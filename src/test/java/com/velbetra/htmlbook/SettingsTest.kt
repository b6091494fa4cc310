/*
 * Tests the language choice and the theme switch, both of which replace the running activity, so
 * each test takes the new one from MainActivity.getInstance(). languageButton finds the language
 * item in the toolbar's action menu and languageRows reads the rows of the newest dialog;
 * chooseLanguage clicks through both and returns the new activity. privacyPolicyUrl opens the
 * privacy screen, reads the URL its WebView last loaded and goes back, so the activity can be
 * reused afterwards.
 */
package com.velbetra.htmlbook

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun MainActivity.languageButton(): TextView {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    // The action menu is the toolbar child that is an ActionMenuView; first throws if no such
    // child exists.
    val menu = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ActionMenuView } as ViewGroup
    // The language item is taken as the last text view in the menu, so a text item added after it
    // would be returned instead.
    return (0 until menu.childCount).map { menu.getChildAt(it) }.filterIsInstance<TextView>().last()
}

fun languageRows(): List<View> {
    // Only the newest dialog is read, so this must follow the opening of the language dialog.
    val rows = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.scrollContainer)
    return (0 until rows.childCount).map { rows.getChildAt(it) }
}

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Test
    fun choosingALanguageRecreatesTheAppInIt() {
        val activity = startApp().get()
        // The button shows the current language code in capitals.
        assertEquals("EN", activity.languageButton().text)
        activity.languageButton().performClick()
        idle()
        val rows = languageRows()
        assertEquals(listOf("English", "Українська", "Русский"), rows.map { it.findViewById<TextView>(R.id.nameTextView).text })
        // Only the current language's row shows its check mark; the others are invisible rather
        // than gone, so the rows keep their layout.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.checkedImageView).visibility })

        // The current language changes nothing; the close button closes the dialog.
        rows[0].findViewById<View>(R.id.button).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // getInstance giving the same object shows that the activity was not recreated.
        assertSame(activity, MainActivity.getInstance())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeImageView).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Another language gives a new activity, with strings, book and privacy page in that
        // language.
        val russian = activity.chooseLanguage(2)
        assertNotSame(activity, russian)
        assertEquals("RU", russian.languageButton().text)
        assertEquals("Содержание", russian.supportActionBar!!.title)
        assertEquals("1. Двигатель", russian.contentTitles()[0])
        assertEquals("file:///android_asset/privacy_policy_ru.html", russian.privacyPolicyUrl())

        val ukrainian = russian.chooseLanguage(1)
        assertEquals("UK", ukrainian.languageButton().text)
        assertEquals("Зміст", ukrainian.supportActionBar!!.title)
        assertEquals("1. Двигатель", ukrainian.contentTitles()[0])
        // The Ukrainian privacy page is named with ua, although the button shows UK.
        assertEquals("file:///android_asset/privacy_policy_ua.html", ukrainian.privacyPolicyUrl())

        val english = ukrainian.chooseLanguage(0)
        assertEquals("Contents", english.supportActionBar!!.title)
        assertEquals("1. Engine", english.contentTitles()[0])
    }

    private fun MainActivity.chooseLanguage(index: Int): MainActivity {
        languageButton().performClick()
        idle()
        languageRows()[index].findViewById<View>(R.id.button).performClick()
        idle()
        // The choice replaces the activity, so the new instance is fetched only after idle.
        return MainActivity.getInstance()
    }

    private fun MainActivity.privacyPolicyUrl(): String {
        click(R.id.privacyPolicyTextView)
        // The shadow records each URL the WebView is given, so the URL is read from it.
        val url = shadowOf(findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
        onBackPressed()
        idle()
        return url
    }
}

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    @Test
    fun theDrawerSwitchTurnsTheAppBlackAndBackAndTheChoiceIsKept() {
        val activity = startApp().get()
        assertTrue(activity.isWhiteTheme)
        // The switch replaces the activity, so the black one is taken from getInstance.
        activity.click(R.id.themeSwitch)
        val black = MainActivity.getInstance()
        assertFalse(black.isWhiteTheme)
        assertTrue(black.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.themeSwitch).isChecked)
        val arrow = black.row("1. Engine").findViewById<ImageView>(R.id.indicator)
        // The black theme uses a dark variant of the arrow drawable.
        assertEquals(R.drawable.ic_arrow_right_dark, shadowOf(arrow.drawable).createdFromResId)

        black.openPage("2. Transmission")
        val page = black.findViewById<ViewGroup>(R.id.mainContainer).getChildAt(0)
        assertEquals(black.getColor(R.color.white), page.findViewById<TextView>(R.id.titleTextView).currentTextColor)
        // Page HTML gets the dark background #303030, as ChapterViewController does for the black
        // theme.
        assertTrue(shadowOf(black.pageWebViews()[0]).lastLoadDataWithBaseURL.data.contains("background-color:#303030"))
        black.onBackPressed()
        idle()

        // A new launch keeps the black theme, and switching again returns the app to white.
        val restarted = startApp().get()
        assertFalse(restarted.isWhiteTheme)
        restarted.click(R.id.themeSwitch)
        assertTrue(MainActivity.getInstance().isWhiteTheme)
    }
}
