/*
 * Declaration order fixes each section's ordinal and its place in entries.
 */
package ir.calrato.omidiptv.vod.view.pages

enum class VodSectionType {
    Search,
    Home,
    Genres,
    Bookmarks
}
