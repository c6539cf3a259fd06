/*
 * Lists the IPTV channel groups (the bookmarks group first when it has channels, then the API's
 * groups with the all-channels group) beside the chosen group's channels, and opens IptvPlayer on
 * the chosen channel in that group. Opening it also refreshes the TV home-screen channel.
 */
package ir.calrato.omidiptv.view.pages.iptv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.models.IPTVChannel
import ir.calrato.omidiptv.services.IptvBookmarkService
import ir.calrato.omidiptv.services.IptvRecommendationChannelService
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IptvActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvVodTheme {
                Body()
            }
        }

        // The channel and its programs go to the TV provider off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // This scope is not tied to the activity, so the refresh keeps running even if the
            // activity finishes first.
            IptvRecommendationChannelService(this@IptvActivity).refresh()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Holds the group map and the chosen title. The map starts empty and is filled by loadData on
     * each resume, and the shown group is worked out again on every composition.
     */
    @Composable
    fun Body() {
        val context: Context = LocalContext.current
        // The keys keep the insertion order of loadData's map, so the bookmarks group comes first
        // in the list whenever it is present.
        val groups = remember { mutableStateOf<Map<String, List<IPTVChannel>>>(emptyMap()) }
        // This stays null until a group is focused or clicked; until then groupTitle falls back to
        // the first key.
        val selectedGroup = remember { mutableStateOf<String?>(null) }
        // A group that is gone after a reload (bookmarks emptied) falls back to the first one.
        val groupTitle = selectedGroup.value?.takeIf { groups.value.containsKey(it) }
            ?: groups.value.keys.firstOrNull()

        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(8, 16, 22, 255))
                .padding(30.dp)
        ) {
            // Weights 1 and 2 split the width left after padding and the spacer, giving the group
            // list one third and the channels two thirds.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Focusing a title selects its group, so moving through the list with the remote
                // switches the channel column without a click.
                items(groups.value.keys.toList()) { title ->
                    TextButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { if (it.isFocused) selectedGroup.value = title },
                        onClick = { selectedGroup.value = title }
                    ) {
                        // groupTitle decides the highlight, not selectedGroup, so the fallback
                        // group is shown white too.
                        Text(title, color = if (title == groupTitle) Color.White else Color.Gray)
                    }
                }
            }
            Spacer(modifier = Modifier.width(30.dp))
            LazyColumn(modifier = Modifier.weight(2f)) {
                // With no groups loaded, groupTitle is null and the lookup gives an empty list. No
                // channel buttons are drawn then, so the !! in the click runs only when a title
                // exists.
                items(groups.value[groupTitle] ?: emptyList()) { ch ->
                    TextButton(onClick = { openPlayer(groupTitle!!, ch) }) {
                        ChannelButtonLabel(ch)
                    }
                }
            }
        }

        // Reloaded on each resume, so bookmarks changed in the player show on return.
        LifecycleResumeEffect(Unit) {
            // loadData returns at once. Its coroutine sets the state later, and that recomposes
            // both columns.
            loadData(context, groups)
            // There is nothing to undo on pause; a load already started is not cancelled.
            onPauseOrDispose { }
        }
    }

    private fun loadData(context: Context, groups: MutableState<Map<String, List<IPTVChannel>>>) {
        // Runs on the IO dispatcher because the bookmark read and both ApiClient calls return
        // their results directly.
        CoroutineScope(Dispatchers.IO).launch {
            val ids = IptvBookmarkService(context).channelIds
            val grouped = mutableMapOf<String, List<IPTVChannel>>()
            // Bookmarks are matched by id against the full channel list, so ids with no current
            // channel are dropped. With ids {3, 9} and channels 1 to 5, only channel 3 is kept.
            val bookmarked = ApiClient.INSTANCE.getAllIPTVChannels(context).filter { ids.contains(it.id) }
            // An empty bookmarks group is left out rather than shown blank.
            if (bookmarked.isNotEmpty()) {
                grouped[getString(R.string.iptv_bookmarks)] = bookmarked
            }
            // putAll comes after the bookmarks entry, so that entry stays first. An API group with
            // the same title would replace its channels but keep its place.
            grouped.putAll(ApiClient.INSTANCE.getGroupedIPTVChannels(context, withAllGroup = true))
            // One assignment swaps in the whole map, so the UI never sees a half-built one.
            groups.value = grouped
        }
    }

    /**
     * Passes only the group title and the channel id, as extras under IptvPlayer's keys.
     */
    private fun openPlayer(groupTitle: String, channel: IPTVChannel) {
        val intent = Intent(this, IptvPlayer::class.java).apply {
            putExtra(IptvPlayer.GROUP_TITLE, groupTitle)
            putExtra(IptvPlayer.CHANNEL_ID, channel.id)
        }
        startActivity(intent)
    }
}
