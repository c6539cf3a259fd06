/*
 * Follows each way out of the splash screen: no token leads to sign-in, a valid stub token to
 * Home, a refused token is erased before sign-in, and an unreachable server opens an address
 * prompt whose answer lets start-up go on. The Home way and the way after the prompt pass the
 * app's delays, so they follow with the rule's clock; the others use followToNextActivity.
 */
package ir.calrato.omidiptv.view.pages

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.followAfterDelays
import ir.calrato.omidiptv.testing.followToNextActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.testing.volleyNetworkThreads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() = closeActivities()

    /**
     * The controller is not needed: the next screen is read from the queue of started activities.
     */
    private fun start() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()

    @Test
    fun withoutTokenGoesToSignIn() {
        prepareApp()
        start()
        assertEquals(LoginActivity::class.java, followToNextActivity()!!.javaClass)
    }

    @Test
    fun withStoredTokenGoesHome() {
        prepareApp(StubServer.token())
        start()
        assertEquals(HomeActivity::class.java, compose.followAfterDelays()!!.javaClass)
        // Its several requests share one request queue.
        assertTrue(volleyNetworkThreads() <= 4)
    }

    @Test
    fun refusedTokenIsRemovedAndGoesToSignIn() {
        // A token the stub never issued, so the server refuses it.
        prepareApp("stale-token")
        start()
        assertEquals(LoginActivity::class.java, followToNextActivity()!!.javaClass)
        val prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
        // The refused token is erased, so the next start does not try it again.
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun unreachableServerAsksForAnotherAddressAndGoesOn() {
        prepareApp(serverAddress = "http://127.0.0.1:9")
        start()
        // The prompt's field is the only node with a text action; the wait covers the failed
        // request to the address that does not answer.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The working stub address is typed in; OK then resumes start-up, which with no token ends
        // at sign-in.
        compose.onNode(hasSetTextAction()).performTextReplacement(StubServer.address)
        val done = ApplicationProvider.getApplicationContext<android.content.Context>().getString(R.string.ok)
        compose.onNodeWithText(done).performClick()
        assertEquals(LoginActivity::class.java, compose.followAfterDelays()!!.javaClass)
    }
}
