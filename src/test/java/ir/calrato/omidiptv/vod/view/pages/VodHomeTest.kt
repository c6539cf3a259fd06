package ir.calrato.omidiptv.vod.view.pages

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.nextStartedActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.testing.volleyNetworkThreads
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** The VOD home's rows, nav rail, genres, search and bookmarks, and a genre's productions page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w960dp-h540dp") // a TV screen: the rows and grids show their first cards
class VodHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun close() {
        opened.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun <T : Activity> track(c: ActivityController<T>) = c.also { opened += it }

    private fun home() = track(Robolectric.buildActivity(VodHome::class.java).setup())

    /** Starts the screen the app asked for, as the system would. */
    private fun genrePage() = track(Robolectric.buildActivity(GenreProductions::class.java, nextStartedActivity()!!).setup())

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun waitText(text: String) = compose.waitUntil(10_000) { count(text) > 0 }

    /** The nav rail's items in order: search, movies (home), genres, bookmarks. */
    private fun nav(index: Int) {
        compose.onAllNodesWithContentDescription("Icon")[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** The on-screen keyboard's Done on the focused field, as the TV's keyboard sends it. */
    private fun done(field: SemanticsNodeInteraction) {
        field.performSemanticsAction(SemanticsActions.RequestFocus)
        compose.waitForIdle()
        val activity = opened.last().get()
        fun find(view: View): View? = if (view.onCheckIsTextEditor()) view else
            (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val editor = find(activity.window.decorView)!!
        editor.onCreateInputConnection(EditorInfo())!!.performEditorAction(EditorInfo.IME_ACTION_DONE)
        compose.waitForIdle()
    }

    @Test
    fun homeRowsAndMoreOpensTheGenresProductions() {
        prepareApp(StubServer.token())
        home()
        waitText("Drama")
        // The placeholder group is gone; Latest holds the five newest productions, so not the oldest (Blue Salt).
        assertEquals(1, count("Latest"))
        assertEquals(0, count("-"))
        assertEquals(0, count("نمک آبی"))
        // The first more-button is the Drama row's: Latest has none.
        compose.onAllNodesWithText(app.getString(R.string.vod_more))[0].performSemanticsAction(SemanticsActions.OnClick)
        val next = nextStartedActivity()!!
        assertEquals("Drama", next.getStringExtra("genreName"))
        assertEquals(1L, next.getLongExtra("genreId", -1))
        opened.removeAt(0).pause().stop().destroy()
        track(Robolectric.buildActivity(GenreProductions::class.java, next).setup())
        waitText("قصه\u200cهای خزر")
        assertEquals(1, count("Drama"))
        assertEquals(1, count("بندر خاموش"))
        assertEquals(1, count("باد صحرا"))
        assertEquals(0, count("ماه\u200cهای کاغذی"))
    }

    @Test
    fun navRailSwitchesSectionsAndGenresOpenTheirProductions() {
        prepareApp(StubServer.token())
        val home = home()
        waitText("Drama")
        nav(2)
        waitText("Action")
        assertEquals(1, count(app.getString(R.string.vod_genres)))
        // Back home and to the genres again: the grid is loaded afresh, not appended to.
        nav(1)
        waitText("Latest")
        nav(2)
        waitText("Action")
        compose.waitForIdle()
        assertEquals(1, count("Documentary"))
        compose.onAllNodesWithText("Comedy")[0].performSemanticsAction(SemanticsActions.OnClick)
        home.pause().stop()
        genrePage()
        waitText("شیفت شب")
        assertEquals(1, count("ماه\u200cهای کاغذی"))
        assertEquals(0, count("بندر خاموش"))
    }

    @Test
    fun searchShowsMatchesNotFoundAndClearsOnEmptyPhrase() {
        prepareApp(StubServer.token())
        home()
        waitText("Drama")
        nav(0)
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("harbor")
        done(field)
        waitText("بندر خاموش")
        assertEquals(0, count("باد صحرا"))
        field.performTextReplacement("no such film")
        done(field)
        waitText(app.getString(R.string.vod_search_not_found))
        assertEquals(0, count("بندر خاموش"))
        field.performTextReplacement("")
        done(field)
        compose.waitForIdle()
        assertEquals(0, count(app.getString(R.string.vod_search_not_found)))
        // Search matches the translated names too.
        field.performTextReplacement("شیفت")
        done(field)
        waitText("شیفت شب")
        // The home rows and every search share one request queue.
        assertTrue(volleyNetworkThreads() <= 4)
    }

    @Test
    fun bookmarksSectionReloadsOnResume() {
        // Another guest, so that bookmarks made by other tests on the shared stub don't show here.
        val token = StubServer.token("family", "family456")
        prepareApp(token)
        val home = home()
        waitText("Drama")
        nav(3)
        waitText(app.getString(R.string.vod_search_not_found))
        val connection = URL("${StubServer.address}/api/v1/users/me/vod/bookmarked-videos").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.outputStream.use { it.write("VodVideoId=2".toByteArray()) }
        assertEquals(201, connection.responseCode)
        home.pause().resume()
        waitText("باد صحرا")
        assertFalse(count(app.getString(R.string.vod_search_not_found)) > 0)
        // Another resume loads the list afresh rather than appending to it.
        home.pause().resume()
        compose.waitForIdle()
        waitText("باد صحرا")
        assertEquals(1, count("باد صحرا"))
    }
}
