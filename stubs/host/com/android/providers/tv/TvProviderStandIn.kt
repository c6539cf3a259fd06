/*
 * Stands in for the TV home-screen provider (the system app behind android.media.tv.TvContract,
 * authority TvContract.AUTHORITY = "android.media.tv"): channels, preview programs and channel
 * logos, kept in memory (logos in files under the cache folder). Registered where the app runs
 * here: Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY).
 * URIs: content://android.media.tv/channel[/<id>[/logo]], .../preview_program[/<id>][?channel=<id>];
 * a selection may be "column = ?" terms joined by AND.
 */
package com.android.providers.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import java.io.File
import java.io.FileNotFoundException

class TvProviderStandIn : ContentProvider() {
    private val tables = mapOf(
        CHANNEL to LinkedHashMap<Long, ContentValues>(),
        PREVIEW_PROGRAM to LinkedHashMap<Long, ContentValues>()
    )
    private val lastIds = mutableMapOf(CHANNEL to 0L, PREVIEW_PROGRAM to 0L)

    override fun onCreate(): Boolean = true

    private fun table(uri: Uri): MutableMap<Long, ContentValues> =
        tables[uri.pathSegments.firstOrNull()] ?: throw IllegalArgumentException("Unknown URI $uri")

    /** The rows the URI (one id, or a channel's programs) and the selection name. */
    @Synchronized
    private fun select(uri: Uri, selection: String?, selectionArgs: Array<out String>?): List<ContentValues> {
        val id = uri.pathSegments.getOrNull(1)?.toLong()
        val channelId = uri.getQueryParameter(TvContract.PARAM_CHANNEL)
        val columns = if (selection.isNullOrBlank()) listOf() else selection.split(Regex("(?i)\\s+AND\\s+")).map {
            Regex("\\s*(\\w+)\\s*=\\s*\\?\\s*").matchEntire(it)?.groupValues?.get(1)
                ?: throw IllegalArgumentException("Unsupported selection: $selection")
        }
        return table(uri).values.filter { row ->
            (id == null || row.getAsLong(BaseColumns._ID) == id) &&
                (channelId == null || row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId) &&
                columns.withIndex().all { (i, column) -> row.getAsString(column) == selectionArgs!![i] }
        }
    }

    /**
     * Unlike the system TV provider, which checks permissions and fills in the calling app's
     * package name, insert stores only the given values plus a new _id counted per table.
     */
    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = uri.pathSegments.first()
        val rows = table(uri)
        val id = lastIds[name]!! + 1
        lastIds[name] = id
        val row = ContentValues(values ?: ContentValues())
        row.put(BaseColumns._ID, id)
        rows[id] = row
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(Uri.parse("content://${TvContract.AUTHORITY}/$name"), id)
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = select(uri, selection, selectionArgs)
        rows.forEach { it.putAll(values ?: ContentValues()) }
        if (rows.isNotEmpty()) context!!.contentResolver.notifyChange(uri, null)
        return rows.size
    }

    /** Deleting a channel deletes its preview programs and its logo too. */
    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = select(uri, selection, selectionArgs)
        val ids = rows.map { it.getAsLong(BaseColumns._ID) }
        table(uri).keys.removeAll(ids.toSet())
        if (uri.pathSegments.first() == CHANNEL) {
            tables[PREVIEW_PROGRAM]!!.values.removeAll {
                it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) in ids
            }
            ids.forEach { logoFile(it).delete() }
        }
        if (rows.isNotEmpty()) context!!.contentResolver.notifyChange(uri, null)
        return rows.size
    }

    /** Columns are the projection's, or else _id and every column the matching rows hold. */
    @Synchronized
    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        // The sortOrder argument is ignored here, unlike in the system provider's SQLite query;
        // rows come back in the order they were inserted.
        val rows = select(uri, selection, selectionArgs)
        val columns = projection?.toList()
            ?: (listOf(BaseColumns._ID) + rows.flatMap { it.keySet() }).distinct()
        val cursor = MatrixCursor(columns.toTypedArray())
        rows.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    /**
     * The system provider answers TvContract MIME types for these URIs; this stub always gives
     * null.
     */
    override fun getType(uri: Uri): String? = null

    private fun logoFile(channelId: Long) = File(context!!.cacheDir, "tv-provider-stand-in/channel-$channelId-logo.png")

    /** The logo of content://android.media.tv/channel/<id>/logo, for writing ("w") or reading ("r"). */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val segments = uri.pathSegments
        if (segments.size != 3 || segments[0] != CHANNEL || segments[2] != "logo") {
            throw FileNotFoundException("No file at $uri")
        }
        val channelId = segments[1].toLong()
        if (select(TvContract.buildChannelUri(channelId), null, null).isEmpty()) {
            throw FileNotFoundException("No channel $channelId")
        }
        val file = logoFile(channelId)
        file.parentFile!!.mkdirs()
        if (mode == "r" && !file.exists()) throw FileNotFoundException("No logo for channel $channelId")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    companion object {
        private const val CHANNEL = "channel"
        private const val PREVIEW_PROGRAM = "preview_program"
    }
}
