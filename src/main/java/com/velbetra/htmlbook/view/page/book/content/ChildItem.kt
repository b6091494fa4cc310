/*
 * A Groupie list row for one chapter, where bind sets the title, the indent and the dimming, and
 * sends a click one of three ways. A chapter counts as unlocked only when the controller reports
 * it active and its index is below the unlocked chapter count. Unlocked rows open a bookmark,
 * active but locked rows show the pro account dialog, and inactive rows show a coming-soon toast.
 * Both flags are read at bind time, so a later change in the unlocked count shows only after the
 * row is bound again.
 */
package com.velbetra.htmlbook.view.page.book.content

import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.model.Chapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

open class ChildItem(
    private val chapter: Chapter,
    val controller: MainActivity,
) : Item() {

    override fun getLayout(): Int = R.layout.item_list_child

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val isActive = controller.isActive(chapter.index)
        // Example: with an unlocked count of 3, an active chapter at index 2 opens, while one at
        // index 3 is locked.
        val isUnlocked = chapter.index < controller.getUnlockedChapterCount() && isActive
        viewHolder.root.findViewById<View>(R.id.paddingView).visibility =
            if (!chapter.isHasParent || chapter.isFromSearch) View.GONE else View.VISIBLE

        if (chapter.isHasParent) {
            viewHolder.root.findViewById<TextView>(R.id.chapterTextView).text =
                chapter.title
        } else {
            // Top-level titles are numbered from one, so index 0 shows as "1. " before the title.
            viewHolder.root.findViewById<TextView>(R.id.chapterTextView).text =
                (chapter.index + 1).toString() + ". " + chapter.title
        }

        // Handle chapter click
        viewHolder.root.setOnClickListener {
            if (isUnlocked) {
                val bookmark = controller.createBookmark(
                    chapter,
                    if (chapter.subIndex != -1) {
                        chapter.subIndex
                    } else {
                        0
                    }
                )
                controller.goToBookmark(bookmark)
            } else if (isActive) {
                // Chapter is locked: offer the pro account
                controller.showProAccountDialog()
            } else {
                Toast.makeText(controller, R.string.coming_soon, Toast.LENGTH_SHORT).show()
            }
        }

        // Dim the title of locked chapters
        viewHolder.root.findViewById<TextView>(R.id.chapterTextView).alpha =
            if (isUnlocked) 1f else 0.5f
    }
}
