/*
 * Tests Home's header, menu and sign-out against the stub server under Robolectric, with an empty
 * Compose rule that finds whichever activity's content is composed. openHome clears preferences,
 * stores a fresh stub token, runs the splash screen and follows it to Home on the rule's clock,
 * since that way passes one of the app's delays. clickMenu then picks items by their semantic
 * click action. Menu clicks are checked by the intent they queue, not by starting the next screen,
 * so Home stays the screen under test until closeActivities finishes what each test left open.
 */
package ir.calrato.omidiptv.view.pages

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.ibm.icu.util.SimpleTimeZone
import com.ibm.icu.util.TimeZone
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.StarterData
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.followAfterDelays
import ir.calrato.omidiptv.testing.nextStartedActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.view.pages.iptv.IptvActivity
import ir.calrato.omidiptv.vod.view.pages.VodHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Signed in as the stub's guest: the splash screen loads the starter data and opens Home. */
internal fun ComposeTestRule.openHome(): Activity {
    // prepareApp clears all preferences first, so each call starts from the stub address and a
    // newly issued token only.
    prepareApp(StubServer.token())
    // The splash controller is not kept: the screen it asks for is read from the application's
    // queue of started activities.
    Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
    // A splash screen that never leads on fails here, either by waitUntil's timeout or by the !!
    // on a null result.
    return followAfterDelays()!!.also { assertEquals(HomeActivity::class.java, it.javaClass) }
}

/** Chooses a Home menu item; on a narrow screen the row runs past the edge, so by its click action, not a touch. */
internal fun ComposeTestRule.clickMenu(label: String) =
    onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    // createEmptyComposeRule sets no content of its own; it finds the Compose hierarchy of
    // whichever activity Robolectric builds, and its clock is the one the app's delays run on.
    @get:Rule
    val compose = createEmptyComposeRule()

    // Read lazily, once the runner has made the application for the running test.
    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @After
    fun close() = closeActivities()

    @Test
    fun showsServerTitleUserAndMenuOfActivatedModules() {
        // A time zone where it is now 14 o'clock: the clock shows the 0-23 hour.
        val now = System.currentTimeMillis()
        // The raw offset is 14 h minus the UTC time of day in ms: at 09:30 UTC (34,200,000 ms) it
        // is 50,400,000 − 34,200,000 = 16,200,000 ms (+4:30), and at 20:00 UTC it is −21,600,000
        // (−6:00); either way local time reads 14:xx. Both terms lie within one day, so the
        // difference fits an Int.
        TimeZone.setDefault(SimpleTimeZone((14 * 3_600_000 - now % 86_400_000).toInt(), "Test"))
        val home = compose.openHome()
        // Only the hour is fixed by the offset; the minutes follow the real clock, so any text
        // containing 14: passes.
        compose.onNode(hasText("14:", substring = true)).assertExists()
        compose.onNodeWithText("Sample Hotel").assertExists()
        compose.onNodeWithText("Sara Karimi").assertExists()
        compose.onNodeWithText(app.getString(R.string.home_welcome) + "!").assertExists()
        // Each menu label paired with the activity its item must start, in the order the row must
        // show them.
        val menu = listOf(
            R.string.home_nav_iptv to IptvActivity::class.java, R.string.home_nav_vod to VodHome::class.java,
            R.string.home_nav_invoice to InvoiceActivity::class.java, R.string.home_nav_restaurant to RestaurantActivity::class.java,
            R.string.home_nav_pool to PoolActivity::class.java, R.string.home_nav_settings to SettingsActivity::class.java,
            R.string.home_nav_about to AboutActivity::class.java,
        )
        // Sign-out closes the expected order; it has no screen pair, since it opens a confirmation
        // instead of starting an activity.
        val labels = menu.map { app.getString(it.first) } + app.getString(R.string.home_nav_sign_out)
        // The row is taken as the siblings of the first label's semantics node; parent!! fails if
        // that node has no container.
        val row = compose.onNodeWithText(labels[0]).fetchSemanticsNode().parent!!.children
        // Each node's first Text entry is its label; the filter drops non-menu siblings, so this
        // checks both which items show and their order.
        assertEquals(labels, row.mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }.filter { it in labels })
        for ((label, screen) in menu) {
            // A click only queues an intent and Home stays on screen, so the next label can still
            // be clicked.
            compose.clickMenu(app.getString(label))
            // nextStartedActivity removes the intent it returns, so each check sees only the click
            // just made.
            assertEquals(screen.name, nextStartedActivity()!!.component!!.className)
        }
        home.finish()
    }

    @Test
    fun menuLeavesOutModulesTheServerHasNotActivated() {
        prepareApp(StubServer.token())
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // The same wait as followAfterDelays, but the intent is only peeked at and left queued, so
        // HomeActivity can be built from it after the starter data changes.
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); shadowOf(app as Application).peekNextStartedActivity() != null }
        // As the server would give them with three modules switched off.
        StarterData.INSTANCE.modules = listOf("mod_vod", "mod_swimming_pool")
        // Built from the splash screen's own intent after the module list is overwritten, so the
        // menu is drawn from the changed list.
        Robolectric.buildActivity(HomeActivity::class.java, nextStartedActivity()).setup()
        compose.onNodeWithText(app.getString(R.string.home_nav_vod)).assertExists()
        compose.onNodeWithText(app.getString(R.string.home_nav_pool)).assertExists()
        for (absent in listOf(R.string.home_nav_iptv, R.string.home_nav_invoice, R.string.home_nav_restaurant))
            // onNodeWithText would throw when nothing matches; an empty fetch asserts that each
            // switched-off item is absent.
            assertTrue(compose.onAllNodesWithText(app.getString(absent)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun signOutAsksForThePhraseThenRemovesTokenAndGoesToSignIn() {
        val home = compose.openHome()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        compose.clickMenu(app.getString(R.string.home_nav_sign_out))
        // The phrase input is the only node with a text action; a wrong phrase must show the error
        // and leave both the token and the screen in place.
        compose.onNode(hasSetTextAction()).performTextReplacement("bye")
        compose.onNodeWithText(app.getString(R.string.yes)).performClick()
        compose.onNodeWithText(app.getString(R.string.logout_sign_out_phrase_error)).assertExists()
        assertNotNull(prefs.getString("access_token", null))
        // Null here means the refused confirmation started no screen.
        assertNull(nextStartedActivity())

        // The phrase the confirmation expects: now the token is removed, sign-in is queued and
        // Home finishes.
        compose.onNode(hasSetTextAction()).performTextReplacement("goodbye")
        compose.onNodeWithText(app.getString(R.string.yes)).performClick()
        assertNull(prefs.getString("access_token", null))
        assertEquals(LoginActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun signOutWithoutPhraseWhenTheServerAsksForNone() {
        val home = compose.openHome()
        // Changed after Home has opened, so the flag takes effect when sign-out is chosen.
        StarterData.INSTANCE.signOutWithPhrase = false
        compose.clickMenu(app.getString(R.string.home_nav_sign_out))
        // Without the phrase no text field shows at all, only the yes and no choice.
        assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText(app.getString(R.string.yes)).performClick()
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("access_token", null))
        assertEquals(LoginActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        assertTrue(home.isFinishing)
    }
}
