/*
 * Static helpers in the companion object: search highlighting for spanned text, time and dp
 * conversions, and lookups of the system locale, asset drawables and the user's country.
 * Highlighting reads the theme flag of the passed MainActivity, while asset loading uses its
 * singleton instance.
 */
package com.velbetra.htmlbook

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import java.util.Locale

class Tools {
    companion object {
        fun highlightString(input: Spanned, query: String, controller: MainActivity): SpannableString {
            val resultString = SpannableString(input)
            // Old background spans are stripped first, so highlights from an earlier query do not
            // linger.
            val spans = resultString.getSpans(0, resultString.length, BackgroundColorSpan::class.java)
            for (span in spans) {
                resultString.removeSpan(span)
            }
            // An empty query would match at the same index forever, so it returns before the loop.
            if(query .isEmpty()) {
                return resultString
            }
            // Case is ignored, and each search resumes after the last match, so "aa" in "aaa"
            // marks only 0 to 2.
            var startIndex = resultString.toString().indexOf(query, 0, true)
            while (startIndex >= 0) {
                resultString.setSpan(
                    BackgroundColorSpan(if(controller.isWhiteTheme) (Color.YELLOW) else (Color.parseColor("#CC3367"))),
                    startIndex,
                    startIndex + query.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startIndex = resultString.toString()
                    .indexOf(query, startIndex + query.length, true)
            }
            return resultString
        }

        fun toHours(milliSeconds :Long) :Int{
            return (milliSeconds / 3600000).toInt()
        }

        /**
         * Returns total minutes, not a remainder: 5,400,000 ms gives 90 here and 1 from toHours.
         */
        fun toMinutes(milliSeconds :Long) :Int{
            return (milliSeconds / 60000).toInt()
        }

        /**
         *
         * @return - Dimension in pixel
         */
        @JvmStatic
        fun fromDPToPX(context :Context, dp :Float) :Float{
            // Multiplies by display density: 10 dp at density 2 gives 20 px.
            return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            context.resources.displayMetrics
        )
        }

        @TargetApi(24)
        fun getSystemLocale(context :Context): Locale {
            // From API 24 the first entry of the locale list is taken; older releases have a
            // single locale field.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0]
            } else {
                context.resources.configuration.locale
            }
        }

        @JvmStatic
        fun getDrawableFromAssets(fileName :String) : Drawable? {
            var drawable :Drawable? = null
            try{
                // Any failure, such as a missing asset, is swallowed and null is returned.
                val ims = MainActivity.getInstance().assets.open(fileName)
                // load image as Drawable
                drawable = Drawable.createFromStream(ims, null)
                ims.close()
            } catch (e :Exception) {
            }
            return drawable
        }

        fun getUserCountry(context: Context): String? {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simCountry = tm.simCountryIso
                // The SIM country comes first; only two-letter codes pass, and they are lowercased
                // with a fixed locale so the device language cannot change them.
                if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                    return simCountry.lowercase(Locale.US)
                } else if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                    val networkCountry = tm.networkCountryIso
                    if (networkCountry != null && networkCountry.length == 2) { // network country code is available
                        return networkCountry.lowercase(Locale.US)
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        fun getDuration(from :Long, to :Long) :Long {
            return to - from
        }
    }

}
