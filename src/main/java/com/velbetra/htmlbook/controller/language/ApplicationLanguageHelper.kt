/*
 * Builds a context whose resources use a chosen app language and wraps it in
 * ApplicationLanguageHelper, a ContextThemeWrapper with the WhiteTheme style. wrap also sets the
 * process-wide default Locale, so later locale-dependent formatting follows the chosen language.
 */
package com.velbetra.htmlbook.controller.language

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.view.ContextThemeWrapper
import com.velbetra.htmlbook.R
import com.velbetra.htmlbook.model.LanguageEnum
import java.util.Locale

class ApplicationLanguageHelper(base: Context?) : ContextThemeWrapper(base, R.style.WhiteTheme) {
    companion object {
        fun wrap(context: Context?, language: LanguageEnum): ContextThemeWrapper {
            var wrappedContext: Context? = null
            if (context != null) {
                // Create the locale and make it the default one
                val resources = context.resources
                // Copying the configuration leaves the source context's resources untouched on the
                // API 17+ path.
                val configuration = Configuration(resources.configuration)
                // The language code is the enum's toString value.
                val locale = Locale(language.toString())
                Locale.setDefault(locale)
                // API 24+ uses setLocale; older releases assign the locale field directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, locale)
                } else {
                    setSystemLocaleLegacy(configuration, locale)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Layout direction follows the locale, so right-to-left languages mirror the
                    // layout.
                    configuration.setLayoutDirection(locale)
                    wrappedContext = context.createConfigurationContext(configuration)
                } else {
                    // Before API 17 there is no configuration context, so the existing resources
                    // are updated in place.
                    context.resources.updateConfiguration(
                        configuration,
                        context.resources.displayMetrics
                    )
                }
            }
            return ApplicationLanguageHelper(wrappedContext)
        }

        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
