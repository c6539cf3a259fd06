/*
 * Stands in for androidx.tvprovider's ChannelLogoUtils (the tvprovider library is not served):
 * writes the logo as PNG to the platform's TvContract channel-logo URI.
 */
package androidx.tvprovider.media.tv

import android.content.Context
import android.graphics.Bitmap
import android.media.tv.TvContract
import android.util.Log
import java.io.IOException

object ChannelLogoUtils {
    @JvmStatic
    fun storeChannelLogo(context: Context, channelId: Long, logo: Bitmap): Boolean {
        val logoUri = TvContract.buildChannelLogoUri(channelId)
        return try {
            context.contentResolver.openOutputStream(logoUri)!!.use {
                logo.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: IOException) {
            Log.i("ChannelLogoUtils", "Failed to store the logo to $logoUri", e)
            false
        }
    }
}
