/*
 * Checks three rules of the reading screens under Robolectric: how the data manager numbers
 * sections and pages and which of them it looks up by id, how ChapterViewController styles page
 * HTML for the white and black themes and the font scale, and how the view-state controller brings
 * each secondary screen back to the contents. Each test starts a fresh activity through startApp
 * and reads the activity's objects directly. The black theme test writes the APP_THEME preference
 * before startApp, so the new activity starts in that theme.
 */
package com.velbetra.htmlbook

import androidx.preference.PreferenceManager
import com.velbetra.htmlbook.controller.ChapterViewController
import com.velbetra.htmlbook.viewstate.ViewStateEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {
    @Test
    fun idsRunThroughTheBookAndOnlySectionsAreLookedUp() {
        val book = startApp().get().dataManager
        // Ids run in one sequence over sections and their pages in book order: section 0 is
        // followed by its pages 1 to 3, so the next section gets 4, and the last section, 12, has
        // no pages and takes no further ids.
        assertEquals(listOf(0, 4, 6, 9, 12), book.book.map { it.id })
        assertEquals(listOf(listOf(1, 2, 3), listOf(5), listOf(7, 8), listOf(10, 11), listOf()), book.book.map { s -> s.subChapters.map { it.id } })
        // A page keeps its section's id as parentId and its place within the section, counted from
        // zero, as subIndex.
        assertEquals(listOf(6, 6), book.book[2].subChapters.map { it.parentId })
        assertEquals(listOf(0, 1), book.book[2].subChapters.map { it.subIndex })
        assertEquals("Brakes", book.getChapter(6)!!.title)
        // Only sections are found by id: 7 is a page of section 6, so the lookup gives null.
        assertNull(book.getChapter(7))
    }

    @Test
    @Config(qualifiers = "uk")
    fun ukrainianHasNoBookAndFallsBackToTheRussianOne() {
        val activity = startApp().get()
        // The interface strings are Ukrainian while the first section title is Russian.
        assertEquals("Зміст", activity.supportActionBar!!.title)
        assertEquals("1. Двигатель", activity.contentTitles()[0])
    }
}

@RunWith(RobolectricTestRunner::class)
class ChapterViewControllerTest {
    private fun firstPage(activity: MainActivity) = activity.dataManager.book[0].subChapters[0]

    @Test
    fun whiteThemeLeavesThePageAsWrittenUntilTheScaleChanges() {
        val activity = startApp().get()
        val page = firstPage(activity)
        // With the white theme at the default scale the page HTML comes back unchanged, with no
        // style block added.
        assertEquals(page.content, ChapterViewController(page).getDecoratedContent(activity, ""))
        activity.settings.fontScale = 1.5f
        val html = ChapterViewController(page).getDecoratedContent(activity, "")
        // At scale 1.5 paragraphs get 11 × 1.5 = 16.5pt and h1 headings 15 × 1.5 = 22.5pt; the
        // base sizes 11 and 15 are the ones the black theme shows at scale 1.
        assertTrue(html.contains("p {font-size: 16.5pt; color: #000000}"))
        assertTrue(html.contains("h1 {font-size:22.5pt; color:#000000;"))
        assertTrue(html.contains("<body style=\"background-color:#ffffff\">"))
    }

    @Test
    fun blackThemeDarkensTheBackgroundAndWhitensTheText() {
        // The theme is stored with commit before startApp, so it is already in place when the
        // activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("APP_THEME", "BLACK").commit()
        val activity = startApp().get()
        // Unlike the white theme, the black one adds the style block even at the default scale.
        val html = ChapterViewController(firstPage(activity)).getDecoratedContent(activity, "")
        assertTrue(html.contains("<body style=\"background-color:#303030\">"))
        assertTrue(html.contains("p {font-size: 11.0pt; color: #ffffff}"))
        assertTrue(html.contains("h1 {font-size:15.0pt; color:#ffffff;"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ViewStateControllerTest {
    @Test
    fun everyScreenGoesBackToTheContentsAndTheContentsExit() {
        val activity = startApp().get()
        for (state in listOf(ViewStateEnum.APPS_PROMO, ViewStateEnum.PAPER_BOOKS_PROMO, ViewStateEnum.PRIVACY_POLICY)) {
            activity.setState(state)
            idle()
            assertEquals(state, activity.viewStateController!!.currentState)
            activity.onBackPressed()
            idle()
            assertEquals(ViewStateEnum.CONTENT, activity.viewStateController!!.currentState)
        }
        // Back on the contents finishes the activity instead of moving to another state.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
