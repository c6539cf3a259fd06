/*
 * Stands in for androidx.tvprovider's PreviewProgram (the tvprovider library is not served): the
 * builder calls services/IptvRecommendationChannelService.kt makes, turned into the platform's
 * android.media.tv.TvContract.PreviewPrograms columns.
 */
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri

/**
 * Unlike the tvprovider PreviewProgram, this stub has no fromCursor, getters or other setters; it
 * only collects these values and hands back copies.
 */
class PreviewProgram private constructor(private val values: ContentValues) {

    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setChannelId(channelId: Long): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            return this
        }

        fun setType(type: Int): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type)
            return this
        }

        fun setTitle(title: String): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title)
            return this
        }

        fun setDescription(description: String): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description)
            return this
        }

        fun setIntentUri(uri: Uri): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri.toString())
            return this
        }

        fun setInternalProviderId(id: String): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id)
            return this
        }

        fun setLive(live: Boolean): Builder {
            values.put(TvContract.PreviewPrograms.COLUMN_LIVE, if (live) 1 else 0)
            return this
        }

        fun build(): PreviewProgram = PreviewProgram(ContentValues(values))
    }
}
