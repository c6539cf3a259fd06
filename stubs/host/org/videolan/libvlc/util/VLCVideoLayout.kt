/*
 * Stands in for org.videolan.libvlc.util.VLCVideoLayout of libvlc-all (the view libVLC draws
 * video into), as a plain empty FrameLayout: the MediaPlayer stand-in draws nothing.
 */
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
