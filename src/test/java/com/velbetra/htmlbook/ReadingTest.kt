/*
 * Drives the main reading flows through the app's UI under Robolectric: the expandable contents
 * with dimmed paid sections, tapping pages, contents search, the book page with its loading
 * overlay, zoom, previous and next, page search, the bookmark saved on leaving, back navigation
 * and recreation. Tests share helpers of the same package such as startApp, row, tapPage,
 * openPage, finishPageLoads and pageWebViews, and read results from views, fragments, toasts, the
 * shadows' last WebView loads and the BOOKMARK file. Page loads are finished by the tests
 * themselves, so overlay and scroll checks follow finishPageLoads.
 */
package com.velbetra.htmlbook

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velbetra.htmlbook.model.Bookmark
import com.velbetra.htmlbook.view.page.ProAccountDialogFragment
import com.velbetra.htmlbook.view.page.book.NewBookPageFragment
import com.velbetra.htmlbook.view.page.book.content.GroupieBookContentFragment
import com.velbetra.htmlbook.view.page.book.promo.DigitalLibraryViewFragment
import com.velbetra.htmlbook.viewstate.ViewStateEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ObjectInputStream

@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    @Test
    fun contentsListSectionsAndExpandHeaders() {
        val activity = startApp().get()
        // With no language chosen the app is English, so the title and the five section titles are
        // in English.
        assertEquals("Contents", activity.supportActionBar!!.title)
        assertEquals(listOf("1. Engine", "2. Transmission", "3. Brakes", "4. Suspension", "5. Electrical equipment"), activity.contentTitles())

        // The arrow's drawable is identified by the resource it was created from: right while the
        // section is collapsed, down once it is expanded.
        val arrow = activity.row("1. Engine").findViewById<ImageView>(R.id.indicator)
        assertEquals(R.drawable.ic_arrow_right, shadowOf(arrow.drawable).createdFromResId)
        activity.row("1. Engine").performClick()
        idle()
        // Expanding Engine inserts its three pages right under its row, pushing Transmission to
        // fifth place.
        assertEquals(listOf("1. Engine", "Cylinder block", "Fuel system", "Cooling system", "2. Transmission"), activity.contentTitles().take(5))
        assertEquals(R.drawable.ic_arrow_down, shadowOf(activity.row("1. Engine").findViewById<ImageView>(R.id.indicator).drawable).createdFromResId)
        // A second click collapses it again, leaving only the five section rows.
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
        // The fifth section has no pages, and tapping it shows a Coming soon toast.
        activity.row("5. Electrical equipment").performClick()
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())

        // Suspension lies past the free sections, so its page Springs brings up the pro dialog.
        activity.row("4. Suspension").performClick()
        idle()
        activity.row("Springs").performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ProAccountDialogFragment"))

        // A free page opens the book page fragment, whose title is the section name without its
        // number.
        activity.tapPage("1. Engine", "Fuel system")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NewBookPageFragment)
        assertEquals("Engine", activity.supportActionBar!!.title)
    }
}

@RunWith(RobolectricTestRunner::class)
class ContentsSearchTest {
    @Test
    fun submittedWordListsTheMatchingPagesAndClearingRestoresTheContents() {
        val activity = startApp().get()
        assertTrue(activity.searchItem!!.isVisible)
        // Submitting piston lists only the matching pages, one from Engine and one from Brakes, in
        // book order and without section rows.
        activity.searchView!!.setQuery("piston", true)
        awaitSearch()
        assertEquals(listOf("Cylinder block", "Brake calipers"), activity.contentTitles())

        // A word found nowhere swaps the list for the no-results text.
        activity.searchView!!.setQuery("zeppelin", true)
        awaitSearch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noResultsTextView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)

        // An empty query, even unsubmitted, restores all five sections.
        activity.searchView!!.setQuery("", false)
        awaitSearch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(5, activity.contentTitles().size)
    }
}

@RunWith(RobolectricTestRunner::class)
class BookPageTest {
    @Test
    fun pageShowsEachPageAndHidesTheOverlayOnceAllHaveLoaded() {
        val activity = startApp().get()
        activity.tapPage("1. Engine", "Fuel system")
        assertEquals("Engine", activity.supportActionBar!!.title)
        // Opening one page shows every page of its section in order, stacked in one scrolling
        // container.
        assertEquals(listOf("Cylinder block", "Fuel system", "Cooling system"), activity.pageTitles())
        val webViews = activity.pageWebViews()
        // Each page's HTML goes through loadDataWithBaseURL, so its text is read from the shadow's
        // last such call.
        assertTrue(shadowOf(webViews[0]).lastLoadDataWithBaseURL.data.contains("a piston moves"))

        val loadingView = activity.findViewById<View>(R.id.loadingView)
        // The overlay stays until the last of the three pages has loaded.
        fun overlayWaitsForAllPages(pages: List<WebView>) {
            activity.finishPageLoads(pages.take(2))
            assertEquals(View.VISIBLE, loadingView.visibility)
            activity.finishPageLoads(pages.drop(2))
            assertEquals(View.GONE, loadingView.visibility)
        }
        // Each page gets a height of 1000 so the second page has a top above zero, which the
        // scroll check below needs.
        webViews.forEach { it.layoutParams.height = 1000; it.requestLayout() }
        overlayWaitsForAllPages(webViews)
        // The bookmark names the second page, so the page is scrolled to it.
        val pages = activity.findViewById<ViewGroup>(R.id.mainContainer)
        assertEquals(pages.getChildAt(1).top, activity.findViewById<ScrollView>(R.id.mainContainerScrollView).scrollY)
        // A positive top rules out the case where scrollY and top are both zero and the check
        // would pass without any scroll.
        assertTrue(pages.getChildAt(1).top > 0)

        // A zoom rebuilds the pages, and the overlay again waits for all of them.
        activity.click(R.id.closeOpenButton)
        activity.click(R.id.zoomInImageView)
        assertEquals(View.VISIBLE, loadingView.visibility)
        overlayWaitsForAllPages(activity.pageWebViews())
    }

    @Test
    fun zoomChangesTheScaleWithinBoundsKeepsItAndRebuildsThePage() {
        val activity = startApp().get()
        activity.openPage("2. Transmission")
        val zoomIn = activity.findViewById<FloatingActionButton>(R.id.zoomInImageView)
        // Before that the zoom button is either not visible or inside a hidden parent.
        assertTrue(zoomIn.visibility != View.VISIBLE || !zoomIn.isShown)
        activity.click(R.id.closeOpenButton)
        assertEquals(View.VISIBLE, zoomIn.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.topButton).visibility)

        activity.click(R.id.zoomInImageView)
        // One step adds 0.1 to the scale, so 1.0 becomes 1.1.
        assertEquals(1.1f, activity.settings.fontScale, 0.001f)
        val title = activity.findViewById<ViewGroup>(R.id.mainContainer).getChildAt(0).findViewById<TextView>(R.id.titleTextView)
        // The page title scales with it: 18 × 1.1 = 19.8.
        assertEquals(18f * 1.1f, title.textSize, 0.01f)
        val html = shadowOf(activity.pageWebViews()[0]).lastLoadDataWithBaseURL.data
        // Paragraphs become 11 × 1.1 = 12.1pt; only the leading digits are matched because the
        // float product may print with more.
        assertTrue(html, html.contains("p {font-size: 12.1"))

        // The scale is held between 0.5 and 2: a step up from 1.95 stops at 2 rather than 2.05,
        // and a step down from 0.55 stops at 0.5.
        activity.settings.fontScale = 1.95f
        activity.click(R.id.zoomInImageView)
        assertEquals(2f, activity.settings.fontScale, 0.001f)
        activity.settings.fontScale = 0.55f
        activity.click(R.id.zoomOutImageView)
        assertEquals(0.5f, activity.settings.fontScale, 0.001f)

        // A freshly started activity still has 0.5, so the scale is kept between launches.
        assertEquals(0.5f, startApp().get().settings.fontScale, 0.001f)
    }

    @Test
    fun prevAndNextOpenNeighbouringSectionsAndNextPastTheFreeOnesOffersPro() {
        val activity = startApp().get()
        activity.openPage("1. Engine", "Cylinder block")
        // On the first page of the first section prev is dimmed to 0.55.
        assertEquals(0.55f, activity.findViewById<View>(R.id.prevTextView).alpha)
        // Next moves a whole section at a time, Engine to Transmission to Brakes, each shown once
        // its page loads are finished.
        activity.click(R.id.nextTextView)
        activity.finishPageLoads()
        assertEquals("Transmission", activity.supportActionBar!!.title)
        activity.click(R.id.nextTextView)
        activity.finishPageLoads()
        assertEquals("Brakes", activity.supportActionBar!!.title)
        assertEquals(listOf("Brake discs", "Brake calipers"), activity.pageTitles())

        // From Brakes, the last free section, next brings up the pro dialog and the page stays on
        // Brakes.
        activity.click(R.id.nextTextView)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ProAccountDialogFragment"))
        assertEquals("Brakes", activity.supportActionBar!!.title)

        // Prev still works from there and goes back to Transmission.
        activity.click(R.id.prevTextView)
        activity.finishPageLoads()
        assertEquals("Transmission", activity.supportActionBar!!.title)
    }

    @Test
    fun searchOnThePageKeepsOnlyMatchingPages() {
        val activity = startApp().get()
        activity.openPage("3. Brakes", "Brake discs")
        assertTrue(activity.searchItem!!.isVisible)
        // Page search keeps only the section's pages that match: caliper leaves Brake calipers.
        activity.searchView!!.setQuery("caliper", true)
        awaitSearch()
        assertEquals(listOf("Brake calipers"), activity.pageTitles())

        // With no matching page a zoom still rebuilds the page and lifts the overlay.
        activity.searchView!!.setQuery("zeppelin", true)
        awaitSearch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noResultsTextView).visibility)
        activity.click(R.id.closeOpenButton)
        activity.click(R.id.zoomInImageView)
        assertEquals(1.1f, activity.settings.fontScale, 0.001f)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingView).visibility)

        // Clearing the query brings back both pages of the section.
        activity.searchView!!.setQuery("", false)
        awaitSearch()
        assertEquals(listOf("Brake discs", "Brake calipers"), activity.pageTitles())
    }

    @Test
    fun leavingThePageSavesTheBookmark() {
        val activity = startApp().get()
        activity.tapPage("3. Brakes", "Brake discs")
        activity.pageWebViews().forEach { it.layoutParams.height = 1000; it.requestLayout() }
        activity.finishPageLoads()
        val scrollView = activity.findViewById<ScrollView>(R.id.mainContainerScrollView)
        val secondPageTop = activity.findViewById<ViewGroup>(R.id.mainContainer).getChildAt(1).top
        // Scrolling 10 past the top of the second page makes it the first visible page.
        scrollView.scrollTo(0, secondPageTop + 10)

        activity.onBackPressed()
        idle()
        // Leaving the page writes a serialized Bookmark to the private file BOOKMARK, read back
        // here with ObjectInputStream.
        val bookmark = ObjectInputStream(activity.openFileInput("BOOKMARK")).use { it.readObject() as Bookmark }
        // Brakes is section id 6, as the id numbering in DataManagerTest shows, and the second
        // page is position 1.
        assertEquals(6, bookmark.chapterId)
        assertEquals(1, bookmark.firstVisibleItemPosition)
        // offsetY is the scroll view's full scrollY, not the distance into the second page.
        assertEquals(secondPageTop + 10, bookmark.offsetY)
    }

    @Test
    fun backGoesFromThePageToTheContentsThenFinishesAndTheUpArrowDoesTheSame() {
        val activity = startApp().get()
        activity.openPage("2. Transmission")
        // The toolbar's up arrow goes to the contents just as back does.
        activity.toolbarNavigationButton().performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is GroupieBookContentFragment)
        assertEquals("Contents", activity.supportActionBar!!.title)
        // Going back to the contents tries the rate dialog.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("RateDialogFragment"))

        activity.openPage("2. Transmission")
        activity.onBackPressed()
        idle()
        assertEquals("Contents", activity.supportActionBar!!.title)
        // A second back, from the contents, finishes the activity.
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatingTheActivityComesBackToTheSameScreen() {
        // The controller is kept so the activity can be recreated; get() gives the new instance
        // after each recreate.
        val controller = startApp()
        controller.get().openPage("1. Engine", "Cylinder block")
        controller.recreate()
        idle()
        // After recreation the page fragment comes back and, once its loads finish, shows the same
        // section with its three pages.
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NewBookPageFragment)
        controller.get().finishPageLoads()
        assertEquals("Engine", controller.get().supportActionBar!!.title)
        assertEquals(3, controller.get().pageTitles().size)

        // A promo screen likewise comes back with its own fragment and title.
        controller.get().setState(ViewStateEnum.APPS_PROMO)
        idle()
        controller.recreate()
        idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) is DigitalLibraryViewFragment)
        assertEquals("Digital apps", controller.get().supportActionBar!!.title)
    }
}
