/*
 * Mutable data record linking an id and a Language to a path string.
 */
package ir.calrato.omidiptv.vod.models

data class Audio(
    var id: Long,
    var language: Language,
    var path: String
)
