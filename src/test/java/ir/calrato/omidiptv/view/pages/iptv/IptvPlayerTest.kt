/*
 * Robolectric tests of IptvPlayer. The player is opened either with group and channel extras, as
 * the list does, or with a tvrecommendation link, as the TV home does. open() stores the
 * controller and the activity in shared fields, then waits for the stream info text "h264
 * 1920x1080 25.0fps", which the tests take as the sign that the channel plays. Remote keys go
 * through press(), which sends down and up events and waits for idle after each key. The tests
 * cover zapping with wrap-around, typed channel numbers, the order in which Back closes each
 * layer, and bookmarks kept across restarts.
 */
package ir.calrato.omidiptv.view.pages.iptv

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.prepareApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IptvPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }
    private val all by lazy { app.getString(R.string.iptv_all_channels) }
    private val bookmarks by lazy { app.getString(R.string.iptv_bookmarks) }
    /**
     * Set by open() or directly by a test, and read by press() and close(). Reading it before
     * either has run throws.
     */
    private lateinit var player: IptvPlayer
    private var controller: ActivityController<IptvPlayer>? = null

    @Before
    fun signedIn() = prepareApp(StubServer.token())

    /** Closes the player and runs what its closing queued, so nothing is left on the main looper for the next test. */
    @After
    fun close() {
        // takeIf skips a player that the test has already destroyed, so it is not taken down
        // twice. Only the latest controller is closed here.
        controller?.takeIf { !player.isDestroyed }?.pause()?.stop()?.destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Opens the player as the channel list does, and waits until the channel plays. */
    private fun open(group: String, channelId: Long): ActivityController<IptvPlayer> =
        open(Intent(app, IptvPlayer::class.java).putExtra(IptvPlayer.GROUP_TITLE, group).putExtra(IptvPlayer.CHANNEL_ID, channelId))

    private fun open(intent: Intent): ActivityController<IptvPlayer> =
        Robolectric.buildActivity(IptvPlayer::class.java, intent).setup().also {
            controller = it
            player = it.get()
            // This stream info text is what every test treats as the channel playing.
            waitText("h264 1920x1080 25.0fps")
        }

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The channel menu is detected as any node that offers a scroll-to-index action, which lazy
     * lists expose.
     */
    private fun menuShown() = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each key is sent as a down then an up event, as a remote press would be. Waiting for idle
     * after each key lets the UI settle before the next key.
     */
    private fun press(vararg keyCodes: Int) = keyCodes.forEach {
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        compose.waitForIdle()
    }

    /** Under Robolectric the bookmark button takes the focus first; the remote's centre should act on ▶. */
    private fun focusNext() = compose.onNodeWithText("▶").performSemanticsAction(SemanticsActions.RequestFocus)

    /** Back hides the controls, then centre opens the channel menu, scrolled to its top. */
    private fun openMenuAtTop() {
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitUntil(10_000) { menuShown() }
        // Scrolling to index 0 brings the first entries into the tree, so top() can compare their
        // positions.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
    }

    /**
     * Takes the smallest top across all matches, so a text shown in several places is judged by
     * its highest occurrence.
     */
    private fun top(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().minOf { it.boundsInRoot.top }

    @Test
    fun homeScreenLinkOpensChannelAndZapsWithinItsGroupWrappingAround() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tvrecommendation://app/iptv/groups/Movies/channels/15"))
        // resolveActivity must route this VIEW link to IptvPlayer, which shows that the manifest
        // declares the link.
        assertEquals(IptvPlayer::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        open(link)
        assertTrue(shown("5 - Kids Land"))
        assertTrue(shown("Movies"))
        // Movies holds 4 and 5: from the last, next wraps to the first and back.
        compose.onNodeWithText("▶").performClick()
        waitText("4 - Cinema One")
        compose.onNodeWithText("◀").performClick()
        waitText("5 - Kids Land")
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        waitText("4 - Cinema One")
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        waitText("5 - Kids Land")
    }

    @Test
    fun linkWithSpacedGroupOrNoChannelOpensThePlayerAndZappingWaitsForTheList() {
        val ungrouped = app.getString(R.string.iptv_ungrouped_channels)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tvrecommendation://app/iptv/groups/${Uri.encode(ungrouped)}/channels/16"))
        // Unlike open(), this stops short of visible(), so the keys below are sent before the list
        // has been shown.
        controller = Robolectric.buildActivity(IptvPlayer::class.java, link).create().start().resume()
        player = controller!!.get()
        // Before its list has loaded, channel keys do nothing.
        press(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN)
        controller!!.visible()
        waitText("h264 1920x1080 25.0fps")
        // The link carries the ungrouped name encoded; it must come back as the group title shown.
        // Channel 16 is 10 - Hotel Channel.
        assertTrue(shown("10 - Hotel Channel") && shown(ungrouped))
        // The first player is destroyed here, so close() later handles only the second one.
        controller!!.pause().stop().destroy()

        // A link without a channel opens its group, where channel up starts the first one.
        controller = Robolectric.buildActivity(IptvPlayer::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("tvrecommendation://app/iptv/groups/News"))).setup()
        player = controller!!.get()
        compose.waitForIdle()
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        waitText("1 - World News 24")
    }

    @Test
    fun typedNumberSwitchesInGroupThenAmongAllChannelsElseToasts() {
        open("News", 11)
        focusNext()
        // Digits followed by centre switch channels at once. Channel 2 is in News, so the group
        // stays News.
        press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DPAD_CENTER)
        waitText("2 - Business Today")
        // Still in News: up wraps to its first channel.
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        waitText("1 - World News 24")

        // Not in News: applied after 3 s among all channels, which becomes the group.
        press(KeyEvent.KEYCODE_3)
        // The typed digits stay on screen while the switch is pending.
        assertTrue(shown("3"))
        // A 6 s wait leaves room for the 3 s delay before the typed number is applied.
        compose.waitUntil(6_000) { shown("3 - Sport Arena") }
        assertTrue(shown(all))
        // In all channels, up from 3 goes to 4, and two downs from 4 reach 2.
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        waitText("4 - Cinema One")
        press(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN)
        waitText("2 - Business Today")

        // No channel is numbered 9. The result is a toast, cleared digits and the same channel
        // still playing.
        press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(app.getString(R.string.iptv_channel_not_found), ShadowToast.getTextOfLatestToast())
        assertFalse(shown("9"))
        assertTrue(shown("2 - Business Today"))
    }

    @Test
    fun backClosesMenuThenDigitsThenControlsThenLeaves() {
        open("News", 11)
        // The first Back only hides the controls.
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(shown("▶"))
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitUntil(10_000) { menuShown() }
        // Digits and INFO bring up the digits and the controls over the open menu, so three layers
        // sit above the video.
        press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_INFO)
        assertTrue(shown("2") && shown("▶"))

        // Each Back closes one layer, in order: menu, then digits, then controls. Only the fourth
        // Back finishes the activity.
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(!menuShown() && shown("2") && shown("▶"))
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(!shown("2") && shown("▶"))
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(!shown("▶") && !player.isFinishing)
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)
    }

    @Test
    fun bookmarkShowsFirstInMenuAndSurvivesRestart() {
        // This local shadows the controller field. close() still sees the field, which open() set
        // to the same controller.
        val controller = open(all, 15)
        // ☆ is the empty bookmark button and ★ the filled one.
        compose.onNodeWithText("☆").performClick()
        waitText("★")
        openMenuAtTop()
        // The bookmarks group comes first, holding the channel.
        assertTrue(top(bookmarks) < top("5 - Kids Land") && top("5 - Kids Land") < top(all))
        controller.pause().stop().destroy()

        // The new activity must read the bookmark back from preferences.
        val restarted = open(all, 15)
        assertTrue(shown("★"))
        compose.onNodeWithText("★").performClick()
        waitText("☆")
        restarted.pause().stop().destroy()

        open(all, 15)
        assertTrue(shown("☆"))
        // Removing the last bookmark leaves an empty string under the key the list test seeds, not
        // a missing key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("iptv_bookmarked_channels", null))
        openMenuAtTop()
        waitText(all)
        // With no bookmarks, the menu has no bookmarks group at all.
        assertFalse(shown(bookmarks))
    }
}
