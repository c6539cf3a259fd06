/*
 * Links one subtitle file path to its language under a numeric id.
 */
package ir.calrato.omidiptv.vod.models

data class Subtitle(
    var id: Long,
    var language: Language,
    var path: String
)
