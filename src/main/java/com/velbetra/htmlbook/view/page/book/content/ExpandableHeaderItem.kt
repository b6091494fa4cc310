/*
 * A Groupie header row that expands and collapses an ExpandableGroup of chapters and shows a
 * numbered title with an arrow that follows the theme. Groupie passes the group in through
 * setExpandableGroup. Both bind and the click handler read that lateinit field, so it must be set
 * before the first bind or the read throws. The dimming here checks only the unlocked count, not
 * whether the chapter is active as child rows do.
 */
package com.velbetra.htmlbook.view.page.book.content

import android.widget.ImageView
import android.widget.TextView

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.model.Chapter
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ExpandableHeaderItem(private val chapter: Chapter, private val controller: MainActivity) : Item(), ExpandableItem {

    private lateinit var expandableGroup: ExpandableGroup

    override fun getLayout(): Int {
        return R.layout.item_list_parent
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.root.findViewById<TextView>(R.id.chapterTextView).text =
            (chapter.index + 1).toString() + ". " + chapter.title

        // Handle row click, toggle expansion
        viewHolder.itemView.setOnClickListener {
            // Toggle first, because updateIndicator reads isExpanded to choose the arrow.
            expandableGroup.onToggleExpanded()
            updateIndicator(viewHolder)
        }

        // Calling this during bind makes a recycled view show the arrow for this group's current
        // state, not the previous item's.
        updateIndicator(viewHolder)

        // Example: with an unlocked count of 2, indices 0 and 1 show at full opacity and index 2
        // at half.
        val isUnlocked = chapter.index < controller.getUnlockedChapterCount()
        viewHolder.root.findViewById<TextView>(R.id.chapterTextView).alpha =
            if (isUnlocked) 1f else 0.5f
    }

    // Updates the expand/collapse arrow for the current state and theme
    private fun updateIndicator(viewHolder: GroupieViewHolder) {
        viewHolder.root.findViewById<ImageView>(R.id.indicator)
            .setImageResource(
                if (expandableGroup.isExpanded) {
                    if (controller.isWhiteTheme) {
                        R.drawable.ic_arrow_down
                    } else {
                        R.drawable.ic_arrow_down_dark
                    }
                } else {
                    if (controller.isWhiteTheme) {
                        R.drawable.ic_arrow_right
                    } else {
                        R.drawable.ic_arrow_right_dark
                    }
                }
            )
    }

    /**
     * The parameter is the group itself, kept so the click can toggle it and the arrow can read
     * isExpanded.
     */
    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandableGroup = onToggleListener
    }
}
