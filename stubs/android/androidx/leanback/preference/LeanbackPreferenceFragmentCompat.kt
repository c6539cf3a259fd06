// Stands in for androidx.leanback:leanback-preference (LeanbackPreferenceFragmentCompat), which
// Maven Central does not serve. It hands everything on to the served androidx.preference fragment;
// DemoFragment uses only what that fragment already has (onCreatePreferences,
// setPreferencesFromResource, findPreference).
package androidx.leanback.preference

import androidx.preference.PreferenceFragmentCompat

abstract class LeanbackPreferenceFragmentCompat : PreferenceFragmentCompat()
