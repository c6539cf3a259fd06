/*
 * Drives the sign-in screen against the stub server: a good sign-in, the server's refusal
 * messages, a connection failure, and the change-server-address dialog. Each test starts with no
 * token, so the splash screen leads to LoginActivity. Fields are found by their set-text action in
 * screen order, and waits for text step Compose's clock by hand, since a spinner turns while a
 * request is out.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.followAfterDelays
import ir.calrato.omidiptv.testing.followToNextActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }
    /**
     * Lazy so it binds to the application of the running test; prepareApp writes to these same
     * default preferences.
     */
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(app) }

    @After
    fun close() = closeActivities()

    /** No stored token: the splash screen leads to sign-in. */
    private fun openLogin() {
        // Clears preferences and stores only the stub address, with no token.
        prepareApp()
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // Followed without the rule's clock, as the way to sign-in passes none of the app's
        // delays.
        assertEquals(LoginActivity::class.java, followToNextActivity()!!.javaClass)
    }

    /**
     * Index 0 is the username and 1 the password, by their order among nodes with a text action.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun signIn(username: String, password: String) {
        field(0).performTextReplacement(username)
        field(1).performTextReplacement(password)
        // Matched by label and click action together, so a plain text node with the same string is
        // passed over.
        compose.onNode(hasText(app.getString(R.string.login_signin)) and hasClickAction()).performClick()
    }

    @Test
    fun signingInStoresTokenAndGoesHome() {
        openLogin()
        signIn("guest", "guest123")
        // Home is reached through one of the app's delays, so the rule's clock has to run.
        assertEquals(HomeActivity::class.java, compose.followAfterDelays()!!.javaClass)
        assertNotNull(prefs.getString("access_token", null))
    }

    @Test
    fun refusedSignInShowsServerMessagesOrConnectionError() {
        openLogin()
        signIn("guest", "wrong")
        // The wording is the stub server's own message, shown as it arrives.
        compose.waitForText("The password is incorrect.")
        // An empty username gets the server's validation message instead of a password error.
        signIn("", "guest123")
        compose.waitForText("The username field is required.")
        // The server goes away.
        ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:9")
        signIn("guest", "guest123")
        compose.waitForText(app.getString(R.string.login_connection_error))
        // None of the three refused attempts stored a token.
        assertEquals(null, prefs.getString("access_token", null))
    }

    @Test
    fun serverAddressIsSavedOnlyWhenItAnswersAndCancelKeepsTheSavedOne() {
        openLogin()
        // The opener is matched by its label and click action; the address field by its text
        // action inside a dialog, so the sign-in fields behind the dialog are never matched.
        val open = hasText(app.getString(R.string.login_change_server_address)) and hasClickAction()
        val addressField = hasSetTextAction() and hasAnyAncestor(isDialog())
        fun submit(address: String) {
            compose.onNode(open).performClick()
            compose.onNode(addressField).performTextReplacement(address)
            compose.onNodeWithText(app.getString(R.string.ok)).performClick()
        }

        // Another address of the same server answers, so it is saved and the dialog closes.
        val other = StubServer.address.replace("127.0.0.1", "localhost")
        submit(other)
        // The dialog closes only after the new address has answered, so the preference is read
        // after that.
        compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        assertEquals(other, prefs.getString("server_address", null))

        // No server answers here: it is not saved, and Cancel puts the saved address back.
        submit("http://127.0.0.1:9")
        // The error means the check failed and the dialog stays open, so its Cancel is there to
        // press.
        compose.waitForText(app.getString(R.string.server_address_dialog_errors_connection))
        // The failed address was not written over the saved one.
        assertEquals(other, prefs.getString("server_address", null))
        compose.onNodeWithText(app.getString(R.string.cancel)).performClick()
        compose.onNode(open).performClick()
        // Reopening shows the saved address, not the last one typed.
        compose.onNode(addressField and hasText(other)).assertExists()
        compose.onNodeWithText(app.getString(R.string.cancel)).performClick()

        // Sign-in then goes through the saved localhost address, which reaches the same stub
        // server.
        signIn("guest", "guest123")
        assertEquals(HomeActivity::class.java, compose.followAfterDelays()!!.javaClass)
    }
}
