package com.velbetra.htmlbook

import android.content.Context
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps objects in the app's private files, one file per key.
 */
object FileManager {
    fun saveObject(context: Context, key: String, toSave: Serializable) {
        ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE)).use { it.writeObject(toSave) }
    }
}
