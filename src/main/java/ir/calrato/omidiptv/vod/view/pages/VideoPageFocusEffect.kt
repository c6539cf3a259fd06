/*
 * Suspending helper, callable only from a coroutine, that moves focus to the given requester.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.ui.focus.FocusRequester

suspend fun VideoPageFocusEffect(requester: FocusRequester) {
    requester.requestFocus()
}
