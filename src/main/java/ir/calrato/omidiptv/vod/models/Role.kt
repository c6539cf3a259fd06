package ir.calrato.omidiptv.vod.models

/**
 * An artist's role in a video; equality compares both id and name.
 */
data class Role(var id: Long, var name: String)
