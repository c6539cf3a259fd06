/*
 * Stands in for org.videolan.libvlc.LibVLC of libvlc-all, whose classes load native code the JVM
 * here can't. Compiled into the test classes, it shadows the real class wherever the app runs here;
 * its signatures are those of the real one the app is compiled against. Holds the app context
 * and the options the Media and MediaPlayer stand-ins are made with.
 */
package org.videolan.libvlc

import android.content.Context
import org.videolan.libvlc.interfaces.ILibVLC

class LibVLC(context: Context, val options: List<String>?) : ILibVLC {
    private val appContext: Context = context.applicationContext
    private var released = false

    override fun getAppContext(): Context = appContext

    @Synchronized
    override fun retain(): Boolean = !released

    @Synchronized
    override fun release() {
        released = true
    }

    @Synchronized
    override fun isReleased(): Boolean = released

    override fun getLibVLC(): ILibVLC = this
}
