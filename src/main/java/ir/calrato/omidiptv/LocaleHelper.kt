/*
 * Builds a context whose locale and layout direction follow the "language" preference, and also
 * makes that locale the JVM default. A missing preference is saved as "system" before use, so
 * later calls read it back.
 */
package ir.calrato.omidiptv

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class LocaleHelper {

    /**
     * Read once when the singleton is created, because later reads of the default would return
     * whatever onAttach last set.
     */
    private var systemLanguage = Locale.getDefault().language

    companion object {
        val INSTANCE: LocaleHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocaleHelper() }
    }

    fun onAttach(context: Context): Context {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        var lang = sharedPref.getString("language", "null")

        // No language stored yet: default to the system language
        if (lang == "null") {
            sharedPref.edit {
                putString("language", "system")
            }
            lang = "system"
        }

        // Matching ignores case, so "Persian" gives fa, and unknown values such as "french" fall
        // back to en.
        val languageCode = when (lang!!.toLowerCase(Locale.ROOT)) {
            "persian" -> "fa"
            "english" -> "en"
            "system" -> systemLanguage
            else -> "en"
        }

        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
