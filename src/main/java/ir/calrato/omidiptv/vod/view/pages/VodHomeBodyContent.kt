/*
 * Shows one of four VOD sections inside a padded, full-size box, and draws the navigation that
 * switches between them. Both parts share the selectedSection state. The when block reads that
 * state to choose which section composable on home to show. The Nav callback writes the state, so
 * each write recomposes the box with the new section.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BodyContent(
    home: VodHome,
    selectedSection: MutableState<VodSectionType>,
) {
    Box(
        modifier = Modifier
            .padding(start = 50.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
            .padding(horizontal = 10.dp, vertical = 40.dp)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        when (selectedSection.value) {
            VodSectionType.Home -> {
                home.HomeSection()
            }

            VodSectionType.Genres -> {
                home.GenresSection()
            }

            VodSectionType.Search -> {
                home.SearchSection()
            }

            VodSectionType.Bookmarks -> {
                home.BookmarkSection()
            }

        }
    }

    home.Nav(
        onSelectItem = { key ->
            when (key) {
                "MOVIES" -> {
                    selectedSection.value = VodSectionType.Home
                }

                "SEARCH" -> {
                    selectedSection.value = VodSectionType.Search
                }

                "BOOKMARKS" -> {
                    selectedSection.value = VodSectionType.Bookmarks
                }

                "GENRES" -> {
                    selectedSection.value = VodSectionType.Genres
                }
            }
        }, activeItem = selectedSection.value
    )
}
