/*
 * Tests the settings screen, reached from Home's menu after a stub sign-in. Its preferences are
 * Android views in a RecyclerView, not Compose nodes, so texts walks the view tree for TextViews
 * and clickRow climbs from a title to its list row before clicking. The update check is followed
 * to its AlertDialog, with the installed version changed in the package manager so the update
 * branch shows.
 */
package ir.calrato.omidiptv.view.pages

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.followToNextActivity
import ir.calrato.omidiptv.testing.nextStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @After
    fun close() = closeActivities()

    private fun openSettings(): Activity {
        // openHome builds splash and Home; the menu click only queues SettingsActivity, which
        // followToNextActivity then starts.
        compose.openHome()
        compose.clickMenu(app.getString(R.string.home_nav_settings))
        return followToNextActivity()!!.also { assertEquals(SettingsActivity::class.java, it.javaClass) }
    }

    /**
     * Depth-first in child order; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private fun texts(view: View): List<TextView> =
        if (view is TextView) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

    /** Clicks the row of the preference titled [title], as the remote's centre key would. */
    private fun clickRow(settings: Activity, title: Int) {
        // first throws if no TextView carries the title.
        var row: View = texts(settings.window.decorView).first { it.text.toString() == app.getString(title) }
        // Climbs to the child held directly by the RecyclerView, the row whose click the
        // preference handles; the cast throws if the climb leaves the view tree first.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // Runs what the click posted, such as showing a dialog.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listsPreferencesAndTheChosenLanguageOpensTheNextScreen() {
        val settings = openSettings()
        val shown = texts(settings.window.decorView).map { it.text.toString() }
        for (title in listOf(R.string.settings_language, R.string.settings_server_address, R.string.update_check_for_update))
            // The title is the assertion message, so a failure names the missing entry.
            assertTrue(app.getString(title), app.getString(title) in shown)

        clickRow(settings, R.string.settings_language)
        // The language preference opens an AppCompat AlertDialog, whose list view holds the
        // choices.
        val choices = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Position 1 is the choice stored as Persian; the listener gets the child view, position 1
        // and id 1.
        choices.performItemClick(choices.getChildAt(1), 1, 1)
        ShadowLooper.idleMainLooper()
        assertEquals("Persian", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null))

        val next = Robolectric.buildActivity(AboutActivity::class.java, Intent(app, AboutActivity::class.java)).setup().get()
        // A screen created after the choice takes Persian as its locale without restarting the
        // app.
        assertEquals("fa", next.resources.configuration.locales[0].language)
        next.finish()
    }

    private fun checkForUpdate(settings: Activity): AlertDialog {
        clickRow(settings, R.string.update_check_for_update)
        // The check asks the stub server, so the dialog appears only after the answer arrives;
        // each poll runs the main looper so the answer is handled.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun checkForUpdateSaysNoUpdateWhenVersionsMatch() {
        val dialog = checkForUpdate(openSettings())
        // The stub's latest version equals the installed one here, so the dialog says there is no
        // update.
        assertEquals(app.getString(R.string.update_no_update_available), shadowOf(dialog).message.toString())
    }

    @Test
    fun checkForUpdateOffersTheUpdaterWhenVersionsDiffer() {
        val settings = openSettings()
        // Set after Settings opens but before the check, so the check compares 0.9 as installed
        // against the server's 1.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        val dialog = checkForUpdate(settings)
        assertEquals(app.getString(R.string.confirmation), shadowOf(dialog).title.toString())
        // The message names the installed version.
        assertTrue(shadowOf(dialog).message.toString().contains("0.9"))
        // Accepting queues UpdaterActivity with the server's version as its VERSION extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val updater = nextStartedActivity()!!
        assertEquals(UpdaterActivity::class.java.name, updater.component!!.className)
        assertEquals("1.0", updater.getStringExtra("VERSION"))
    }
}
