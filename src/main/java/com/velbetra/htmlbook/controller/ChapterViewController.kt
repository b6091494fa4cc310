/*
 * Adjusts a chapter's HTML for the reader's font scale and theme by swapping exact CSS and
 * body-style strings. Text that does not match exactly is left unchanged, and only the first match
 * of each is replaced.
 */
package com.velbetra.htmlbook.controller

import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.model.Chapter

class ChapterViewController(private val bookItem :Chapter) {

    fun getDecoratedContent(controller : MainActivity, sQuery :String): String {
        var changedContent :String = bookItem.content!!
        val fontScale = controller.settings.fontScale
        // For example, scale 1.5 gives paragraphs 16.5pt and h1 22.5pt, since h1 uses a base of
        // 15.
        val fontSize = 11f * fontScale
        if(controller.isWhiteTheme) {
            // In the white theme at scale 1, the content is returned as stored.
            if(fontScale != 1f) {
                changedContent = changedContent.replaceFirst("p {font-size:11pt; color:#000000}", "p {font-size: ${fontSize}pt; color: #000000}")
                changedContent = changedContent.replaceFirst("h1 {font-size:11pt; color:#000000;", "h1 {font-size:${15 * fontScale}pt; color:#000000;")
            }
        }  else {
            // The dark theme always rewrites colors, even at scale 1.
            changedContent = changedContent.replaceFirst("<body style=\"background-color:#ffffff\">",
                "<body style=\"background-color:#303030\">")
            changedContent = changedContent.replaceFirst("p {font-size:11pt; color:#000000}", "p {font-size: ${fontSize}pt; color: #ffffff}")
            changedContent = changedContent.replaceFirst("h1 {font-size:11pt; color:#000000;", "h1 {font-size:${15 * fontScale}pt; color:#ffffff;")
        }

        return changedContent
    }

}
