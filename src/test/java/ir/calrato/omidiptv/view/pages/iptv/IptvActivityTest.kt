/*
 * Robolectric tests that open IptvActivity against the stub server with a signed-in session, then
 * check both what its Compose list shows and what it writes to the TV provider. Each test builds
 * the activity through start(), which keeps the controller so that close() can take it down and
 * drain the main looper before the next test runs. The first test seeds a bookmark preference,
 * then checks the order of the groups, filtering by group, and the intent sent to IptvPlayer. The
 * second test reads the TvContract tables through the content resolver to check the preview
 * channel and its programs.
 */
package ir.calrato.omidiptv.view.pages.iptv

import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.nextStartedActivity
import ir.calrato.omidiptv.testing.prepareApp
import org.junit.Assert.assertEquals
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IptvActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @Before
    fun signedIn() {
        // Runs before every test, so each activity that start() builds finds a stub server token
        // already in place.
        prepareApp(StubServer.token())
        // What the splash screen has done by the time Home opens the list.
        ApiClient.INSTANCE.setServerAddress(StubServer.address)
    }

    /**
     * Null until start() runs, so close() does nothing in a test that never opened the list.
     */
    private var list: ActivityController<IptvActivity>? = null

    private fun start() {
        // setup() drives the activity through create, start, resume and visible, so the Compose
        // content is attached before the test queries it.
        list = Robolectric.buildActivity(IptvActivity::class.java, Intent(app, IptvActivity::class.java)).setup()
    }

    /** Closes the list and runs what its closing queued, so nothing is left on the main looper for the next test. */
    @After
    fun close() {
        // The safe calls stop the chain when list is null. Otherwise the activity is paused,
        // stopped and destroyed in the order the lifecycle requires.
        list?.pause()?.stop()?.destroy()
        // Advances the main looper's clock by one second, so posts delayed within that window also
        // run now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Polls the semantics tree for up to 10 s. waitUntil throws on timeout, so a text that never
     * appears fails the test here.
     */
    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks without waiting, and counts every matching node, so a text shown more than once does
     * not throw the way onNodeWithText would.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listsGroupsWithBookmarksFirstAndOpensPlayerOnChosenChannel() {
        // Marks channel id 13 as bookmarked; the stub lists it as 3 - Sport Arena in Sports.
        // commit() writes synchronously, so the activity reads the value when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iptv_bookmarked_channels", "13").commit()
        start()
        val bookmarks = app.getString(R.string.iptv_bookmarks)
        val all = app.getString(R.string.iptv_all_channels)
        waitText(bookmarks)
        // For each other group, the group must be shown and must lie below the bookmarks heading.
        // A smaller top in root bounds means higher on the screen.
        for (group in listOf(all, "News", "Sports", "Movies", "Kids", app.getString(R.string.iptv_ungrouped_channels))) {
            assertTrue(group, shown(group))
            assertTrue(compose.onNodeWithText(bookmarks).getBoundsInRoot().top < compose.onNodeWithText(group).getBoundsInRoot().top)
        }
        // The first group is shown at first: the bookmarked channel alone.
        assertTrue(shown("3 - Sport Arena"))
        assertTrue(!shown("1 - World News 24"))

        // Choosing the all-channels group lists every channel. Each waitText fails after 10 s if
        // its channel never appears.
        compose.onNodeWithText(all).performClick()
        for (channel in listOf("1 - World News 24", "2 - Business Today", "3 - Sport Arena", "4 - Cinema One", "5 - Kids Land", "10 - Hotel Channel"))
            waitText(channel)

        compose.onNodeWithText("Movies").performClick()
        waitText("4 - Cinema One")
        assertTrue(!shown("1 - World News 24"))
        compose.onNodeWithText("5 - Kids Land").performClick()
        compose.waitForIdle()
        // Clicking a channel must start IptvPlayer with the chosen group's title and the channel's
        // id. Kids Land is id 15, as the home links also show. The !! fails the test if no
        // activity was started.
        val started = nextStartedActivity()!!
        assertEquals(IptvPlayer::class.java.name, started.component!!.className)
        assertEquals("Movies", started.getStringExtra(IptvPlayer.GROUP_TITLE))
        // The default of -1 makes a missing extra fail the assertion.
        assertEquals(15L, started.getLongExtra(IptvPlayer.CHANNEL_ID, -1))
    }

    @Test
    fun openingTheListPutsPreviewChannelWithOneProgramPerGroupChannelOnTvHome() {
        start()
        val resolver = app.contentResolver
        // Each channel of each server group, with its group in the link (Kids Land is in two groups).
        val expected = setOf(
            "News/channels/11", "News/channels/12", "Sports/channels/13", "Movies/channels/14", "Movies/channels/15",
            "Kids/channels/15", "${Uri.encode(app.getString(R.string.iptv_ungrouped_channels))}/channels/16"
        ).map { "tvrecommendation://app/iptv/groups/$it" }.toSet()
        // The preview rows can land after setup() returns, so the test polls until the table holds
        // at least as many rows as there are expected links.
        compose.waitUntil(10_000) {
            resolver.query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)!!.use { it.count } >= expected.size
        }

        // Exactly one channel row must exist, and it must be of preview type. Its _ID is kept to
        // check the logo and each program's channel.
        val channelId = resolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(TvContract.Channels.TYPE_PREVIEW, it.getString(it.getColumnIndexOrThrow(TvContract.Channels.COLUMN_TYPE)))
            it.getLong(it.getColumnIndexOrThrow(TvContract.Channels._ID))
        }
        // A logo must have been stored for that channel: the stream from its logo URI must hold at
        // least one byte.
        resolver.openInputStream(TvContract.buildChannelLogoUri(channelId))!!.use { assertTrue(it.readBytes().isNotEmpty()) }

        val links = mutableListOf<String>()
        resolver.query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)!!.use {
            while (it.moveToNext()) {
                assertEquals(channelId, it.getLong(it.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID)))
                links += it.getString(it.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_INTENT_URI))
            }
        }
        // Comparing sizes as well as sets catches duplicate links, which toSet() would merge.
        // Seven expected links must mean seven rows.
        assertEquals(expected.size, links.size)
        assertEquals(expected, links.toSet())
    }
}
