/*
 * Checks the Persian setting end to end: with a stored token and the language preference set
 * before the splash screen runs, Home opens right to left with its menu mirrored and today's date
 * in the Persian calendar, and a restaurant page opened afterwards shows prices in rials.
 * closeActivities finishes every screen after the test.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.ULocale
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.followAfterDelays
import ir.calrato.omidiptv.testing.prepareApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @After
    fun close() = closeActivities()

    @Test
    fun persianLaysOutRightToLeftWithPersianDateAndRialPrices() {
        prepareApp(StubServer.token())
        // As the settings screen stores the choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "Persian").commit()
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val home = compose.followAfterDelays()!!
        // The window's decor view must take right-to-left direction from the chosen language.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.window.decorView.layoutDirection)
        // The menu runs from the right: its first item stands right of Settings.
        val first = compose.onNodeWithText(app.getString(R.string.home_nav_iptv)).getBoundsInRoot().left
        assertTrue(first > compose.onNodeWithText(app.getString(R.string.home_nav_settings)).getBoundsInRoot().left)
        // The expected date is built with ICU in the fa_IR locale and Persian calendar with a day,
        // month name and year pattern, so it matches only if Home formats today the same way.
        compose.onNodeWithText(SimpleDateFormat("d MMMM y", ULocale("fa_IR@calendar=persian")).format(Date())).assertExists()
        home.finish()

        // Opened after Home finishes, still under the stored Persian choice; the price keeps its
        // Latin digits and grouping but must end in the Persian word for rial.
        Robolectric.buildActivity(RestaurantActivity::class.java, Intent(app, RestaurantActivity::class.java)).setup()
        compose.onNodeWithText("1,450,000 ریال").assertExists()
    }
}
