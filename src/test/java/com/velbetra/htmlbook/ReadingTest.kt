package com.velbetra.htmlbook

import android.widget.ImageView
import android.widget.TextView
import com.velbetra.htmlbook.view.page.ProAccountDialogFragment
import com.velbetra.htmlbook.view.page.book.NewBookPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    @Test
    fun contentsListSectionsAndExpandHeaders() {
        val activity = startApp().get()
        assertEquals("Contents", activity.supportActionBar!!.title)
        assertEquals(listOf("1. Engine", "2. Transmission", "3. Brakes", "4. Suspension", "5. Electrical equipment"), activity.contentTitles())

        val arrow = activity.row("1. Engine").findViewById<ImageView>(R.id.indicator)
        assertEquals(R.drawable.ic_arrow_right, shadowOf(arrow.drawable).createdFromResId)
        activity.row("1. Engine").performClick()
        idle()
        assertEquals(listOf("1. Engine", "Cylinder block", "Fuel system", "Cooling system", "2. Transmission"), activity.contentTitles().take(5))
        assertEquals(R.drawable.ic_arrow_down, shadowOf(activity.row("1. Engine").findViewById<ImageView>(R.id.indicator).drawable).createdFromResId)
        activity.row("1. Engine").performClick()
        idle()
        assertEquals(5, activity.contentRows().size)

        // An unpaid user sees the section past the free three dimmed.
        assertEquals(0.5f, activity.row("4. Suspension").findViewById<TextView>(R.id.chapterTextView).alpha)
        assertEquals(1f, activity.row("3. Brakes").findViewById<TextView>(R.id.chapterTextView).alpha)
    }

    @Test
    fun tappingPagesOpensThemOrOffersProOrSaysComingSoon() {
        val activity = startApp().get()
        activity.row("5. Electrical equipment").performClick()
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())

        activity.row("4. Suspension").performClick()
        idle()
        activity.row("Springs").performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ProAccountDialogFragment"))

        activity.row("1. Engine").performClick()
        idle()
        activity.row("Fuel system").performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NewBookPageFragment)
        assertEquals("Engine", activity.supportActionBar!!.title)
    }
}
