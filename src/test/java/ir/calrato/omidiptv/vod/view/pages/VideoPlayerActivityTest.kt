/*
 * A single Robolectric test opens VideoPlayerActivity with MEDIA_URL and MEDIA_TITLE extras. It
 * then reads the activity's LibVLC MediaPlayer through reflection to check the media it was given,
 * its play state and its time after each button press. Buttons are reached by their order among
 * the clickable nodes. close() destroys the activity only while it is still alive.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.prepareApp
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
import org.robolectric.shadows.ShadowLooper
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import java.util.concurrent.TimeUnit

/** The VOD player plays the given URL under the given title; ±30 s buttons seek. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var controller: ActivityController<VideoPlayerActivity>? = null

    @After
    fun close() {
        controller?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Reads a field by name through reflection. getDeclaredField searches only the object's own
     * class, not its superclasses, and throws if the name is absent.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** The buttons in order: replay 30, play/pause, forward 30. */
    private fun press(index: Int) {
        // Indexes into every clickable node in tree order. Any clickable node placed before the
        // three buttons would shift these indexes.
        compose.onAllNodes(hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun playsTheUrlUnderItsTitleAndSeeksThirtySeconds() {
        prepareApp(StubServer.token())
        val url = "${StubServer.address}/api/v1/file-manager/files/download?filePath=media/1.mp4"
        val intent = Intent(ApplicationProvider.getApplicationContext<Context>(), VideoPlayerActivity::class.java)
            .putExtra("MEDIA_URL", url).putExtra("MEDIA_TITLE", "بندر خاموش")
        controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithText("بندر خاموش").fetchSemanticsNodes().size)
        val player = field(controller!!.get(), "mMediaPlayer") as MediaPlayer
        assertEquals(url, (field(player, "media") as IMedia).uri.toString())
        assertTrue(player.isPlaying())

        // Pausing first keeps the time still, so each seek can be checked exactly: start + 30000,
        // then start + 60000.
        press(1)
        assertFalse(player.isPlaying())
        val start = player.getTime()
        press(2)
        assertEquals(start + 30_000, player.getTime())
        press(2)
        assertEquals(start + 60_000, player.getTime())
        press(0)
        assertEquals(start + 30_000, player.getTime())
        // Not before the start.
        press(0)
        press(0)
        assertEquals(0L, player.getTime())

        // Leaving the player pauses it; coming back goes on from the same time.
        press(2)
        press(1)
        controller!!.pause().stop()
        assertFalse(player.isPlaying())
        val left = player.getTime()
        controller!!.start().resume()
        compose.waitForIdle()
        assertTrue(player.isPlaying())
        // Uses >= because playback has resumed and the time may already have moved on.
        assertTrue(player.getTime() >= left)
    }
}
