/*
 * Fixed set of two group kinds that a HomeItemGroup can carry as its type.
 */
package ir.calrato.omidiptv.vod.models

enum class HomeItemGroupType {
    GENRE,
    LATEST_PRODUCTIONS
}
