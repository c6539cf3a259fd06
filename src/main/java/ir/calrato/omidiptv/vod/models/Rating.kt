/*
 * Mutable data record pairing a numeric id with a name.
 */
package ir.calrato.omidiptv.vod.models

data class Rating(var id: Long, var name: String)
