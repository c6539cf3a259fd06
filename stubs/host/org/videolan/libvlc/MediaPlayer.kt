/*
 * Stands in for org.videolan.libvlc.MediaPlayer of libvlc-all, whose classes load native code the
 * JVM here can't. Compiled into the test classes, it shadows the real class wherever the app runs
 * here; its signatures are those of the real one the app is compiled against. It decodes nothing:
 * play() goes through Opening, Buffering (100), Playing and TimeChanged, pause() reports Paused,
 * stop() Stopped, and setMedia() MediaChanged. Like the real player, events reach the listener on
 * the main looper. Time runs on the SystemClock while playing, within the media's length, and
 * setTime() seeks (reporting TimeChanged).
 */
package org.videolan.libvlc

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.videolan.libvlc.interfaces.AbstractVLCEvent
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.DisplayManager
import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(val libVLC: org.videolan.libvlc.interfaces.ILibVLC) {
    private enum class State { IDLE, PLAYING, PAUSED, STOPPED }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: EventListener? = null
    private var media: IMedia? = null
    private var state = State.IDLE
    private var videoLayout: VLCVideoLayout? = null

    /** Position in ms when last started, paused or seeked, and the clock then. */
    private var position = 0L
    private var positionClock = 0L

    class Event : AbstractVLCEvent {
        constructor(type: Int) : super(type)
        constructor(type: Int, arg1: Long) : super(type, arg1)
        constructor(type: Int, argf1: Float) : super(type, argf1)

        fun getBuffering(): Float = argf1
        fun getTimeChanged(): Long = arg1

        companion object {
            const val MediaChanged = 0x100
            const val Opening = 0x102
            const val Buffering = 0x103
            const val Playing = 0x104
            const val Paused = 0x105
            const val Stopped = 0x106
            const val EndReached = 0x109
            const val EncounteredError = 0x10a
            const val TimeChanged = 0x10b
        }
    }

    fun interface EventListener : AbstractVLCEvent.Listener<Event>

    @Synchronized
    fun setEventListener(listener: EventListener?) {
        handler.removeCallbacksAndMessages(null)
        this.listener = listener
    }

    private fun report(event: Event) {
        handler.post {
            synchronized(this) { listener }?.onEvent(event)
        }
    }

    fun attachViews(layout: VLCVideoLayout, dm: DisplayManager?, subtitles: Boolean, textureView: Boolean) {
        videoLayout = layout
    }

    fun detachViews() {
        videoLayout = null
    }

    /** Takes over the media (retained; the previous one is released) and ends the playback. */
    @Synchronized
    fun setMedia(media: IMedia?) {
        media?.retain()
        this.media?.release()
        this.media = media
        state = State.IDLE
        position = 0
        report(Event(Event.MediaChanged))
    }

    @Synchronized
    fun play() {
        if (media == null || state == State.PLAYING) return
        if (state != State.PAUSED) {
            position = 0
            report(Event(Event.Opening))
            report(Event(Event.Buffering, 100f))
        }
        state = State.PLAYING
        positionClock = SystemClock.uptimeMillis()
        report(Event(Event.Playing))
        report(Event(Event.TimeChanged, position))
    }

    @Synchronized
    fun pause() {
        if (state != State.PLAYING) return
        position = getTime()
        state = State.PAUSED
        report(Event(Event.Paused))
    }

    @Synchronized
    fun stop() {
        if (state != State.PLAYING && state != State.PAUSED) return
        state = State.STOPPED
        position = 0
        report(Event(Event.Stopped))
    }

    @Synchronized
    fun isPlaying(): Boolean = state == State.PLAYING

    /** Time in ms, -1 without a media. */
    @Synchronized
    fun getTime(): Long {
        val media = media ?: return -1
        if (state != State.PLAYING) return position
        return minOf(media.duration, position + SystemClock.uptimeMillis() - positionClock)
    }

    /** Seeks a started media (playing or paused) within its length; answers the new time, else -1. */
    @Synchronized
    fun setTime(time: Long): Long {
        val media = media
        if (media == null || (state != State.PLAYING && state != State.PAUSED)) return -1
        position = time.coerceIn(0, media.duration)
        positionClock = SystemClock.uptimeMillis()
        report(Event(Event.TimeChanged, position))
        return position
    }

    /** Length in ms, -1 without a media. */
    @Synchronized
    fun getLength(): Long = media?.duration ?: -1

    /** The media's first video track while it is started, else null. */
    @Synchronized
    fun getCurrentVideoTrack(): IMedia.VideoTrack? {
        val media = media
        if (media == null || (state != State.PLAYING && state != State.PAUSED)) return null
        return (0 until media.trackCount).map { media.getTrack(it) }.filterIsInstance<IMedia.VideoTrack>().firstOrNull()
    }

    /** The id of the current video track, else -1. */
    @Synchronized
    fun getVideoTrack(): Int = getCurrentVideoTrack()?.id ?: -1

    @Synchronized
    fun release() {
        setEventListener(null)
        media?.release()
        media = null
        state = State.IDLE
    }
}
