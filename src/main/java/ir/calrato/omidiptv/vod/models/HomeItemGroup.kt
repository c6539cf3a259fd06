/*
 * Immutable group with a title, a Production list and a type; genreId defaults to null.
 */
package ir.calrato.omidiptv.vod.models

data class HomeItemGroup(
    val title: String,
    val productions: List<Production>,
    val type: HomeItemGroupType,
    val genreId: Long? = null
)
