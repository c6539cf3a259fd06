/*
 * Mutable data record holding a genre's id, name, image path and URL.
 */
package ir.calrato.omidiptv.vod.models

data class Genre(
    var id: Long,
    var name: String,
    var imagePath: String,
    var imageUrl: String,
)
