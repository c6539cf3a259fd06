/*
 * Suspend block that loads home data into the shared groups list through
 * VodHome.homeSectionLoadData; the scope it receives is not passed on.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import ir.calrato.omidiptv.vod.models.HomeItemGroup

import kotlinx.coroutines.CoroutineScope

class HomeSectionLoadEffect(
    private val context: Context,
    private val homeItemGroups: SnapshotStateList<HomeItemGroup>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        VodHome.homeSectionLoadData(
            context = context,
            list = homeItemGroups,
        )
    }
}
