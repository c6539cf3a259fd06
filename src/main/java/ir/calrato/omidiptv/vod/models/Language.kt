/*
 * Mutable data record holding a language's id, name and code string.
 */
package ir.calrato.omidiptv.vod.models

data class Language(
    var id: Long,
    var name: String,
    var code: String
)
