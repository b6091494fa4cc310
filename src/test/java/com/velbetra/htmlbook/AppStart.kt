package com.velbetra.htmlbook

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start (README): plays the host's part, launching MainActivity as Android would, lets the
 * splash finish, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println("== ${activity.supportActionBar!!.title} ==")
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val expandable = row.findViewById<View>(R.id.indicator) != null
            println((if (expandable) "[+] " else "    ") + row.findViewById<TextView>(R.id.chapterTextView).text)
        }
    }
}
