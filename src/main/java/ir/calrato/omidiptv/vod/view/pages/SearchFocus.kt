/*
 * Suspending helper that gives focus to the node attached to the given FocusRequester.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.requestSearchFocus(
    requester: FocusRequester,
) {
    requester.requestFocus()
}
