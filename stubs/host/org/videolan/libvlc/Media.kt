/*
 * Stands in for org.videolan.libvlc.Media of libvlc-all, whose classes load native code the JVM
 * here can't. Compiled into the test classes, it shadows the real class wherever the app runs here;
 * its signatures are those of the real one the app is compiled against. It builds on libvlc-all's
 * own plain IMedia (org.videolan.libvlc.stubs.StubMedia, which keeps the URI). Nothing is decoded:
 * every media has the same plain length (LENGTH) and one video track (VIDEO_TRACK); it is
 * reference counted like the real one (the player retains what it is given).
 */
package org.videolan.libvlc

import android.net.Uri
import org.videolan.libvlc.interfaces.ILibVLC
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.stubs.StubMedia

class Media(libVLC: ILibVLC, uri: Uri) : StubMedia(libVLC, uri) {
    private var references = 1

    /** Length in milliseconds. */
    override fun getDuration(): Long = LENGTH

    override fun getTrackCount(): Int = 1

    override fun getTrack(idx: Int): IMedia.Track? = if (idx == 0) VIDEO_TRACK else null

    @Synchronized
    override fun retain(): Boolean {
        if (references == 0) return false
        references++
        return true
    }

    @Synchronized
    override fun release() {
        if (references > 0) references--
    }

    @Synchronized
    override fun isReleased(): Boolean = references == 0

    companion object {
        const val LENGTH: Long = 30 * 60 * 1000L

        /** h264, 1920x1080, 25 fps (frame rate as 25000/1000), track id 0. */
        val VIDEO_TRACK = IMedia.VideoTrack(
            "h264", "h264", 0, 0, 0, 0, 0, null, null,
            1080, 1920, 1, 1, 25000, 1000, 0, 0
        )
    }
}
