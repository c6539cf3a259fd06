/*
 * Mutable data record for an artist; biography defaults to an empty string when omitted.
 */
package ir.calrato.omidiptv.vod.models

data class Artist(
    var id: Long,
    var name: String,
    var birthYear: Int,
    var imagePath: String,
    var imageUrl: String,
    var biography: String = ""
)
