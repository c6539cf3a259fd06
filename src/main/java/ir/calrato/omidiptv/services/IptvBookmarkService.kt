/*
 * Keeps the set of bookmarked channel ids in memory and mirrors it to default shared preferences
 * as one comma-separated string. The constructor loads the stored string once. Each bookmark or
 * unbookmark changes the set and then rewrites the whole string, so the stored value follows the
 * set after every change.
 */
package ir.calrato.omidiptv.services

import android.content.Context

import androidx.preference.PreferenceManager

import ir.calrato.omidiptv.models.IPTVChannel

class IptvBookmarkService(val context: Context) {
    val channelIds: MutableSet<Long> = mutableSetOf<Long>()

    init {
        load()
    }

    private fun load() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val storedChannelIds =
            sharedPreferences.getString("iptv_bookmarked_channels", "null")
        // The "null" default marks a missing key and a blank string means no bookmarks, so both
        // skip parsing. For example, a stored " 12, 7" yields ids 12 and 7.
        if (storedChannelIds != "null" && storedChannelIds!!.trim() != "") {
            for (item in storedChannelIds.split(",")) {
                channelIds.add(item.trim().toLong())
            }
        }
    }

    private fun save() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putString("iptv_bookmarked_channels", channelIds.joinToString(","))
        editor.apply()
    }

    fun bookmark(channel: IPTVChannel) {
        channelIds.add(channel.id)
        save()
    }

    fun unbookmark(channel: IPTVChannel) {
        channelIds.remove(channel.id)
        save()
    }

    fun isBookmarkedChannel(channel: IPTVChannel): Boolean {
        return channelIds.contains(channel.id)
    }

    fun size(): Int {
        return channelIds.count()
    }
}
