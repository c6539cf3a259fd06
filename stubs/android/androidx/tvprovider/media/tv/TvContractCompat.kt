/*
 * Stands in for androidx.tvprovider's TvContractCompat (the tvprovider library is not served): the
 * constants and calls services/IptvRecommendationChannelService.kt uses, handed on to the
 * platform's android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri

object TvContractCompat {
    object Channels {
        const val TYPE_PREVIEW: String = TvContract.Channels.TYPE_PREVIEW
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
    }

    object PreviewPrograms {
        const val TYPE_CHANNEL: Int = TvContract.PreviewPrograms.TYPE_CHANNEL
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
    }

    fun buildChannelUri(channelId: Long): Uri = TvContract.buildChannelUri(channelId)

    fun requestChannelBrowsable(context: Context, channelId: Long) {
        TvContract.requestChannelBrowsable(context, channelId)
    }
}
