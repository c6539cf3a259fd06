/*
 * Stands in for androidx.tvprovider's Channel (the tvprovider library is not served): the builder
 * calls services/IptvRecommendationChannelService.kt makes, turned into the platform's
 * android.media.tv.TvContract.Channels columns.
 */
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri

/**
 * Unlike the tvprovider Channel, this stub has no fromCursor or getters; it only collects values
 * and hands back copies.
 */
class Channel private constructor(private val values: ContentValues) {

    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setType(type: String): Builder {
            values.put(TvContract.Channels.COLUMN_TYPE, type)
            return this
        }

        fun setDisplayName(displayName: String): Builder {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName)
            return this
        }

        fun setDescription(description: String): Builder {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description)
            return this
        }

        fun setAppLinkIntentUri(uri: Uri): Builder {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString())
            return this
        }

        fun build(): Channel = Channel(ContentValues(values))
    }
}
