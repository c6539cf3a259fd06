/*
 * Loads the leanback settings screen from R.xml.settings. It then hooks the check_for_update entry
 * so that a click runs checkForUpdate with the fragment's context.
 */
package ir.calrato.omidiptv.view.pages

import android.os.Bundle
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.preference.Preference
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.components.checkForUpdate

class DemoFragment : LeanbackPreferenceFragmentCompat()  {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        // The !! requires the settings XML to declare a Preference with this key; otherwise screen
        // creation throws.
        val checkForUpdate = findPreference<Preference>("check_for_update")!!
        checkForUpdate.setOnPreferenceClickListener {
            checkForUpdate(requireContext())
            // Returning true marks the click as handled.
            true
        }

    }


}
