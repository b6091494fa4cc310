/*
 * A serializable reading position: a chapter id plus a first visible item position and a vertical
 * offset.
 */
package com.velbetra.htmlbook.model

import java.io.Serializable

class Bookmark : Serializable {
    var chapterId //Id of selected chapter(plain array)
            : Int

    constructor(chapterId: Int, firstVisibleItemPosition: Int, offsetY: Int) {
        this.chapterId = chapterId
        this.firstVisibleItemPosition = firstVisibleItemPosition
        this.offsetY = offsetY
    }

    var firstVisibleItemPosition = 0
    var offsetY = 0

    /**
     * This form marks the offset as unset with -1.
     */
    constructor(chapterId: Int, firstVisibleItemPosition: Int) {
        this.chapterId = chapterId
        this.firstVisibleItemPosition = firstVisibleItemPosition
        offsetY = -1
    }
}
