/*
 * Builds a resume/pause effect block that reloads bookmarks into productions and sets
 * isNotFoundData through VodHome.loadBookmarkData on each resume. Its pause-or-dispose handler
 * does nothing.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import ir.calrato.omidiptv.vod.models.Production

fun bookmarkResumeEffect(
    productions: SnapshotStateList<Production>,
    isNotFoundData: MutableState<Boolean>,
    context: Context
): LifecycleResumePauseEffectScope.() -> LifecyclePauseOrDisposeEffectResult = {
    VodHome.loadBookmarkData(productions, isNotFoundData, context)
    onPauseOrDispose { }
}
