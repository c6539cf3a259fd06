/*
 * Shows the app's preference screen in a fragment with the Leanback preferences theme, and takes
 * its base context from LocaleHelper.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R

/**
 * Hosts the preference fragment, so it is a fragment activity rather than a Compose one.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the layout and fragment inflated after it use
        // this theme.
        setTheme(R.style.Theme_omidiptv_LeanbackPreferences)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_fragment, DemoFragment())
                .commit()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
}
