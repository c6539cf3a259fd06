/*
 * Plays one media URL full screen with libVLC and draws a title bar with three buttons over it.
 * onCreate builds the library, player, video layout and media. onStart attaches the layout,
 * installs the event listener and starts playback. onStop removes the listener, pauses and
 * detaches, and onDestroy releases the player and then the library. The listener turns player
 * events into the isPlaying state that picks the play or pause icon, and the buttons call
 * playPause and seek on the same player.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Plays the MEDIA_URL extra through libVLC under the MEDIA_TITLE extra, with play/pause and
 * 30-second replay and forward buttons.
 */
class VideoPlayerActivity : ComponentActivity() {
    /**
     * These lateinit fields are set in onCreate, which runs before onStart and before Body reads
     * them.
     */
    private lateinit var mLibVLC: LibVLC
    private lateinit var mMediaPlayer: MediaPlayer
    /**
     * One layout is made per activity and returned by AndroidView's factory, so the view the
     * player attaches to in onStart is the one on screen.
     */
    private lateinit var mVideoLayout: VLCVideoLayout
    private var mediaTitle: String = ""
    /**
     * Written by the libVLC listener and read by Body to choose the icon.
     */
    private val isPlaying = mutableStateOf(false)

    companion object {
        const val MEDIA_URL = "MEDIA_URL"
        const val MEDIA_TITLE = "MEDIA_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaTitle = intent.getStringExtra(MEDIA_TITLE) ?: ""
        mLibVLC = LibVLC(this, arrayListOf("-vvv"))
        mMediaPlayer = MediaPlayer(mLibVLC)
        mVideoLayout = VLCVideoLayout(this)
        val media = Media(mLibVLC, Uri.parse(intent.getStringExtra(MEDIA_URL) ?: ""))
        mMediaPlayer.media = media
        // The player keeps its own reference to the media.
        media.release()
        enableEdgeToEdge()
        setContent { OmidiptvVodTheme { Body() } }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    override fun onStart() {
        super.onStart()
        // The views are attached before play, so playback has a surface to draw on.
        mMediaPlayer.attachViews(mVideoLayout, null, false, false)
        mMediaPlayer.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing -> isPlaying.value = true
                // Stopped also clears the flag, so the icon goes back to play after a stop.
                MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped -> isPlaying.value = false
                // A finished video closes the player.
                MediaPlayer.Event.EndReached -> finish()
            }
        }
        // This runs on every start, so a video paused in onStop resumes when the activity returns.
        mMediaPlayer.play()
    }

    /**
     * Pauses rather than stops, so the video goes on from the same time when the player is shown
     * again. The listener is dropped first: onStart registers it again.
     */
    override fun onStop() {
        super.onStop()
        mMediaPlayer.setEventListener(null)
        mMediaPlayer.pause()
        mMediaPlayer.detachViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the LibVLC instance it was built from.
        mMediaPlayer.release()
        mLibVLC.release()
    }

    private fun playPause() {
        // Decides by the player's own state rather than isPlaying, which only changes once the
        // listener fires.
        if (mMediaPlayer.isPlaying) mMediaPlayer.pause() else mMediaPlayer.play()
    }

    /**
     * Moves the time by offset milliseconds, kept between the start and the length once the
     * length is known.
     */
    private fun seek(offset: Long) {
        val length = mMediaPlayer.length
        // Clamped at zero: at 12 s, a -30 s seek gives max(0, -18 000) = 0.
        var time = maxOf(0L, mMediaPlayer.time + offset)
        // A length of 0 or less is treated as unknown, so only the lower bound applies. At 90 s of
        // a 100 s video, +30 s gives min(120 000, 100 000) = 100 000.
        if (length > 0) time = minOf(time, length)
        mMediaPlayer.setTime(time)
    }

    @Composable
    fun Body() {
        val playFocusRequester = remember { FocusRequester() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.BottomStart
        ) {
            // LocalInspectionMode is true in previews, where onCreate has not run and mVideoLayout
            // is unset.
            if (!LocalInspectionMode.current) {
                // The factory returns the existing layout rather than making a new one, so this is
                // the view that attachViews targets.
                AndroidView(factory = { mVideoLayout }, modifier = Modifier.fillMaxSize())
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x99000000))
                    .padding(horizontal = 58.dp, vertical = 20.dp)
            ) {
                Text(text = mediaTitle, color = Color.White, fontSize = 24.sp)
                Spacer(modifier = Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Offsets are in milliseconds; the icon contents are the shared lambdas from
                    // VideoPlayerSeekButtonContents.
                    Button(onClick = { seek(-30_000) }, content = VideoPlayerSeekButtonContents.seekBack)
                    Spacer(modifier = Modifier.width(10.dp))
                    // Only the play button gets the focus requester, so the remote lands on it
                    // when the screen opens.
                    Button(onClick = { playPause() }, modifier = Modifier.focusRequester(playFocusRequester)) {
                        Icon(if (isPlaying.value) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, "")
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    Button(onClick = { seek(30_000) }, content = VideoPlayerSeekButtonContents.seekForward)
                }
            }
        }
        // Runs once after the first composition, when the requester is already attached to the
        // play button.
        LaunchedEffect(Unit) { playFocusRequester.requestFocus() }
    }
}
