/*
 * Keeps the font scale in the private "settings" preferences file. It defaults to 1, and writes
 * are saved asynchronously via apply.
 */
package com.velbetra.htmlbook.model

import android.content.Context
import android.content.SharedPreferences

class Settings(context :Context) {
    val PREFS_FILENAME = "settings"
    val prefs: SharedPreferences

    init {
        prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    }

    val FONT_SCALE = "FONT_SCALE"

    var fontScale: Float
        get() = prefs.getFloat(FONT_SCALE, 1f)
        set(value) {
            prefs.edit().putFloat(FONT_SCALE, value).apply()

        }
}
