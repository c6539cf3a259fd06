/*
 * Pairs one Artist with the Role they hold in a video.
 */
package ir.calrato.omidiptv.vod.models

data class VideoArtist(
    var role: Role,
    var artist: Artist,
)
