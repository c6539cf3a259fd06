/*
 * Robolectric tests that walk the VOD pages on a 960x540 dp screen. Each walk starts from the
 * VodHome rows and follows each intent the app fires, as the system would. One controller at a
 * time is kept in current: openFromHome() and follow() destroy it before building the next
 * activity, and close() destroys whatever is left. Texts are checked by exact counts of matching
 * nodes. The bookmark test asks the stub server directly over HTTP with the stored access token.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.nextStartedActivity
import ir.calrato.omidiptv.testing.prepareApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The video page, the serial page and the artist page, reached from the VOD home as a guest would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w960dp-h540dp") // a TV screen: the rows and grids show their first cards
class VideoTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }
    private var current: ActivityController<out Activity>? = null

    @Before
    fun signedIn() = prepareApp(StubServer.token())

    @After
    fun close() {
        current?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Counts every matching node. The tests use 0 to prove a text is absent and 1 to prove it is
     * not duplicated.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun waitText(text: String) = compose.waitUntil(10_000) { count(text) > 0 }
    /**
     * Clicks the first match in tree order, so a text that appears in several places is not an
     * error.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)

    /** Leaves the current screen for the one the app asked for. */
    private fun follow(intent: Intent = nextStartedActivity()!!): Intent {
        current?.pause()?.stop()?.destroy()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        current = Robolectric.buildActivity(type, intent).setup()
        return intent
    }

    /** Opens the VOD home and, from its rows, the page of the production with this card title. */
    private fun openFromHome(card: String): Intent {
        current?.pause()?.stop()?.destroy()
        current = Robolectric.buildActivity(VodHome::class.java).setup()
        waitText(card)
        click(card)
        return follow()
    }

    private fun bookmarkedOnServer(videoId: Long): Boolean {
        // Reads the token the app keeps in default preferences under access_token.
        val token = PreferenceManager.getDefaultSharedPreferences(app).getString("access_token", null)
        val connection = URL("${StubServer.address}/api/v1/users/me/vod/bookmarked-videos/$videoId/check").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        // The check endpoint answers JSON whose boolean data field tells whether the video is
        // bookmarked. A failing response makes inputStream throw.
        return JSONObject(connection.inputStream.bufferedReader().readText()).getBoolean("data")
    }

    @Test
    fun videoPageShowsDetailsAndOpensThePlayer() {
        // This card must lead to the video page with videoId 1.
        assertEquals(1L, openFromHome("بندر خاموش").getLongExtra("videoId", -1))
        waitText("The Silent Harbor")
        // The banner takes its 16:9 shape: the title and Watch show on the TV screen without scrolling.
        compose.waitForIdle()
        // assertIsDisplayed fails if the node lies off the screen.
        for (text in listOf("بندر خاموش", app.getString(R.string.vod_watch)))
            compose.onAllNodesWithText(text)[0].assertIsDisplayed()
        for (text in listOf("بندر خاموش", "A keeper waits for a ship.", "Drama", "PG-13", "Iran", "2019",
            "102 ${app.getString(R.string.minutes)}", app.getString(R.string.vod_about),
            "A lighthouse keeper waits for a ship that never comes.", app.getString(R.string.vod_actors_and_crew),
            "Nima Farahani", "Director", "Leila Moradi", "Reza Rostami")) {
            // Each detail must appear exactly once. The text itself serves as the failure message.
            assertEquals(text, 1, count(text))
        }
        // A movie has no serial.
        assertEquals(0, count(app.getString(R.string.vod_serial_page)))
        // The base of the media path. The movie adds .mp4 and its trailer adds -trailer.mp4.
        val media = "${StubServer.address}/api/v1/file-manager/files/download?filePath=media/1"
        click(app.getString(R.string.vod_watch))
        val watch = nextStartedActivity()!!
        assertEquals(VideoPlayerActivity::class.java.name, watch.component!!.className)
        assertEquals("$media.mp4", watch.getStringExtra("MEDIA_URL"))
        assertEquals("بندر خاموش", watch.getStringExtra("MEDIA_TITLE"))
        click(app.getString(R.string.vod_watch_trailer))
        val trailer = nextStartedActivity()!!
        assertEquals(VideoPlayerActivity::class.java.name, trailer.component!!.className)
        assertEquals("$media-trailer.mp4", trailer.getStringExtra("MEDIA_URL"))
        // endsWith allows the trailer's title to carry extra text before the name.
        assertTrue(trailer.getStringExtra("MEDIA_TITLE")!!.endsWith("بندر خاموش"))
    }

    @Test
    fun bookmarkButtonAddsAndRemovesOnTheServer() {
        // The intent is kept so the same page can be reopened below.
        val page = openFromHome("باد صحرا")
        waitText(app.getString(R.string.vod_add_to_bookmarks))
        click(app.getString(R.string.vod_add_to_bookmarks))
        waitText(app.getString(R.string.vod_remove_from_bookmarks))
        // The video behind this card has id 2 on the server.
        assertTrue(bookmarkedOnServer(2))
        // Opened again, the page reads the bookmark from the server.
        follow(page)
        waitText(app.getString(R.string.vod_remove_from_bookmarks))
        click(app.getString(R.string.vod_remove_from_bookmarks))
        waitText(app.getString(R.string.vod_add_to_bookmarks))
        assertFalse(bookmarkedOnServer(2))
    }

    @Test
    fun serialPageShowsSeasonsAndTheirEpisodes() {
        assertEquals(1L, openFromHome("قصه\u200cهای خزر").getLongExtra("serialId", -1))
        waitText("Caspian Tales")
        assertEquals(1, count("Families of a fishing town on the Caspian shore."))
        // Season 1's episodes show first. The episode checked as absent appears only after its
        // season's tab is chosen.
        waitText("قصه\u200cهای خزر: تور")
        assertEquals(1, count("قصه\u200cهای خزر: طوفان"))
        assertEquals(0, count("قصه\u200cهای خزر: بازگشت"))
        click("فصل 2")
        waitText("قصه\u200cهای خزر: بازگشت")
        assertEquals(0, count("قصه\u200cهای خزر: تور"))
        // An episode's page shows its serial, which leads back to the serial's page.
        click("قصه\u200cهای خزر: بازگشت")
        // The episode's page is a video page with videoId 7.
        assertEquals(7L, follow().getLongExtra("videoId", -1))
        waitText(app.getString(R.string.vod_serial_page))
        // On the episode page, the serial's title must start Serial with serialId 1.
        click("قصه\u200cهای خزر")
        val serial = nextStartedActivity()!!
        assertEquals(Serial::class.java.name, serial.component!!.className)
        assertEquals(1L, serial.getLongExtra("serialId", -1))
    }

    @Test
    fun pagesLeaveOutWhatTheServerDoesNotHave() {
        // Paper Moons has no trailer and no brief.
        openFromHome("ماه\u200cهای کاغذی")
        waitText("Paper Moons")
        assertEquals(1, count(app.getString(R.string.vod_watch)))
        assertEquals(0, count(app.getString(R.string.vod_watch_trailer)))
        // A field the server leaves out must not be printed as the text "null".
        assertEquals(0, count("null"))
        // Night Shift has no description.
        openFromHome("شیفت شب")
        waitText("Night Shift")
        waitText("شیفت شب: قسمت اول")
        assertEquals(0, count(app.getString(R.string.vod_about)))
        assertEquals(0, count("null"))
    }

    @Test
    fun artistCardOpensTheArtistsDetailsAndProductions() {
        openFromHome("بندر خاموش")
        waitText("Nima Farahani")
        click("Nima Farahani")
        val artist = follow()
        assertEquals(1L, artist.getLongExtra("artistId", -1))
        waitText("Director of harbour and desert stories.")
        assertEquals(1, count("Nima Farahani"))
        // The artist's details, including 1971, appear exactly once each.
        assertEquals(1, count("1971"))
        assertEquals(1, count(app.getString(R.string.vod_productions)))
        waitText("قصه\u200cهای خزر")
        assertEquals(1, count("بندر خاموش"))
        assertEquals(1, count("باد صحرا"))
        // The productions list holds the artist's work: three titles here, and not Paper Moons.
        assertEquals(0, count("ماه\u200cهای کاغذی"))
    }
}
