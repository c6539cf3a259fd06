/*
 * Runs a full-screen IPTV playback activity driven by a TV remote. It reads a group title and
 * channel id from the intent, loads every channel from ApiClient, builds a bookmarks group plus
 * the API's groups, and plays the chosen channel through libVLC. Compose state fields are written
 * by key handlers, player events and timers, and read by PlayerBody, PlayerControls and
 * ChannelsMenu to redraw. Every channel switch goes through setChannel or setChannelAndGroup into
 * onChannelChange, which resets the overlays and hands a new Media to the player. The player is
 * created in onCreate, attached and started in onStart, stopped and detached in onStop, and
 * released in onDestroy.
 */
package ir.calrato.omidiptv.view.pages.iptv

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.models.IPTVChannel
import ir.calrato.omidiptv.services.IptvBookmarkService
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class IptvPlayer : ComponentActivity() {

    /**
     * Created in onCreate and released in onDestroy after the player, so it outlives every
     * MediaPlayer call made in between.
     */
    private lateinit var mLibVLC: LibVLC
    private lateinit var mMediaPlayer: MediaPlayer
    /**
     * Built once in onCreate and handed to the AndroidView factory in PlayerBody, so it must exist
     * before that composable first runs.
     */
    private lateinit var mVideoLayout: VLCVideoLayout

    private lateinit var bookmarkService: IptvBookmarkService

    /**
     * Key into allGroupedChannels for the group now being zapped through; the !! lookups in
     * loadData, setChannelAndGroup and ChannelsMenu need it to name an existing key.
     */
    private var groupTitle: String? = null
    private var channelId: Long? = null

    private var allChannels: List<IPTVChannel> = listOf()
    /**
     * Insertion-ordered map: the bookmarks entry is put first in loadData, so it is the first
     * group in the menu and the first key counted by getMenuItemIndexByChannelAndGroup.
     */
    internal var allGroupedChannels: MutableMap<String, List<IPTVChannel>> = mutableMapOf()

    /**
     * The list that nextChannel, previousChannel and typed numbers search first; it is swapped
     * whenever the active group changes.
     */
    private var currentGroupChannels: List<IPTVChannel> = listOf()

    /**
     * The same list object is stored under the bookmarks key, so adding or removing here also
     * changes what the menu shows.
     */
    private var favoriteChannels: MutableList<IPTVChannel> = mutableListOf()

    /**
     * Compose state holding the playing channel; the overlays recompose when it is replaced.
     */
    private var channel = mutableStateOf(IPTVChannel())

    private var mediaInfo = mutableStateOf("")

    private var isBookmarked = mutableStateOf(false)

    private var showChannelMenu = mutableStateOf(false)

    private var showPlayerControls = mutableStateOf(true)

    /**
     * Digits typed on the remote, at most six, shown in the top corner until applied or cleared.
     */
    private var navNumber = mutableStateOf("")

    private var isPlaying = mutableStateOf(true)

    /**
     * Drives the black spinner overlay; set on every channel change and on Opening, cleared after
     * the first full buffer.
     */
    private var isWaiting = mutableStateOf(false)

    /**
     * Plain flag, not Compose state: it only limits the Buffering handler to reacting once per
     * channel.
     */
    private var isFirstBuffering = true

    /**
     * At most one hide timer runs at a time, because showControls cancels the previous job before
     * starting a new one.
     */
    private var controlTimeout: Job? = null

    /**
     * Countdown that auto-applies the typed number; restarted on each new digit.
     */
    private var navNumberTimer: Job? = null

    companion object {
        const val CHANNEL_ID = "CHANNEL_ID"
        const val GROUP_TITLE = "GROUP_TITLE"
    }

    /**
     * Shows the control bar and restarts its hide countdown, so only the last call's timer counts:
     * calls at 0 s and 3 s with the default 5 hide the bar at 8 s. Passing -1 starts no timer,
     * which onChannelChange uses so the bar stays up while a channel loads.
     */
    fun showControls(timeSec: Long = 5) {
        showPlayerControls.value = true
        controlTimeout?.cancel()
        // -1 keeps the controls visible until hidden explicitly
        if (timeSec != -1L) {
            controlTimeout = CoroutineScope(Dispatchers.Main).launch {
                delay(timeSec * 1000)
                hideControls()
            }
        }
    }

    /**
     * Clears the timer as well as the flag, so a pending countdown cannot fire after an explicit
     * hide.
     */
    fun hideControls() {
        showPlayerControls.value = false
        controlTimeout?.cancel()
        controlTimeout = null
    }

    /**
     * Called on every TimeChanged event, it rebuilds the text shown at the top right of the
     * control bar from the current video track.
     */
    private fun refreshMediaInfo() {
        if (mMediaPlayer.videoTrack == -1) {
            Log.d("RefreshMediaInfo", "current video track is null.")
            return
        }
        val videoTrack = mMediaPlayer.currentVideoTrack
        val res = "${videoTrack.width}x${videoTrack.height}"
        // Keeps the part of the codec string before the first dash; a codec without a dash is kept
        // whole.
        val codecType = videoTrack.codec.split("-")[0]
        // Splits the frame rate (frameRateNum over frameRateDen) into whole and thousandths: 25/1
        // and 25000/1000 give "25.0fps", 30000/1001 gives "29.970fps"; the remainder is not
        // zero-padded, and an unknown (0) denominator is taken as 1.
        val frameRateDen = videoTrack.frameRateDen.coerceAtLeast(1)
        val fps = videoTrack.frameRateNum / frameRateDen
        val fpsDec = videoTrack.frameRateNum % frameRateDen * 1000 / frameRateDen
        val frameRate = "${fps}.${fpsDec}fps"
        mediaInfo.value = "${codecType} ${res} ${frameRate}"
    }

    private fun clearNavNumber() {
        navNumber.value = ""
        navNumberTimer?.cancel()
        navNumberTimer = null
    }

    /**
     * Resolves the typed number in a fixed order: the current channel just re-shows the controls,
     * then the current group is searched, then every channel, switching the active group to the
     * all-channels group. Only when neither search finds the number is a toast shown and the
     * digits cleared; a successful switch clears them through onChannelChange.
     */
    fun applyNavNumber() {
        if (navNumber.value == "") {
            return
        }

        // Compared as strings, so a typed "007" does not match channel 7 here and falls through to
        // the searches below, where toInt gives 7.
        if (navNumber.value == channel.value.number.toString()) {
            clearNavNumber()
            showControls()
            return
        }

        // Six digits at most, so toInt always fits in an Int.
        var navChannel = currentGroupChannels.firstOrNull { it.number == navNumber.value.toInt() }
        if (navChannel != null) {
            setChannel(navChannel)
            return
        }

        navChannel = allChannels.firstOrNull { it.number == navNumber.value.toInt() }
        if (navChannel != null) {
            // setChannelAndGroup looks this title up with !!, so the grouped map must contain an
            // all-channels entry.
            setChannelAndGroup(navChannel, getString(R.string.iptv_all_channels))
            return
        }

        Toast.makeText(baseContext, getString(R.string.iptv_channel_not_found), Toast.LENGTH_SHORT)
            .show()
        clearNavNumber()
    }

    private fun addNavNumberDigit(digit: Int) {
        // Ensure length not exceeds.
        if (navNumber.value.length >= 6) {
            return
        }

        // Appending an Int to a String concatenates its decimal text: "1" plus 2 becomes "12".
        navNumber.value += digit

        navNumberTimer?.cancel()

        // Each digit restarts a three-second wait, so typing 1 then 2 within three seconds applies
        // "12" three seconds after the 2.
        navNumberTimer = CoroutineScope(Dispatchers.Default).launch {
            delay(3000)

            // applyNavNumber changes the channel and may show a toast, so it is moved back to the
            // main thread.
            withContext(Dispatchers.Main) {
                applyNavNumber()
            }
        }
    }

    private fun registerMediaPlayerEvents() {
        // Maps libVLC events onto the Compose state so the spinner, media info and play state
        // follow the stream.
        mMediaPlayer.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Opening -> {
                    Log.d("Media Player", "On Opening")
                    isWaiting.value = true
                }

                MediaPlayer.Event.Buffering -> {
                    Log.d("Media Player", "On Buffering")
                    Log.d("Media Player Buffer", event.buffering.toString())
                    // Only the first report of a full buffer after a channel change hides the
                    // spinner; later rebuffering leaves it alone until onChannelChange resets the
                    // flag.
                    if (isFirstBuffering && event.buffering == 100f) {
                        isFirstBuffering = false
                        CoroutineScope(Dispatchers.Default).launch {
                            isWaiting.value = false
                        }
                    }
                }

                MediaPlayer.Event.Playing -> {
                    Log.d("Media Player", "On Playing")
                    isPlaying.value = true
                }

                MediaPlayer.Event.Paused -> {
                    Log.d("Media Player", "On Paused")
                    isPlaying.value = false
                }

                MediaPlayer.Event.Stopped -> {
                    Log.d("Media Player", "On Stopped")
                }

                // A stream that ends closes the activity instead of staying on a black screen.
                MediaPlayer.Event.EndReached -> {
                    Log.d("Media Player", "On EndReached")
                    finish()
                }

                MediaPlayer.Event.EncounteredError -> {
                    Log.d("Media Player", "On Error")
                    isWaiting.value = false
                    Toast.makeText(baseContext, getString(R.string.error_fragment_message), Toast.LENGTH_SHORT)
                        .show()
                }

                MediaPlayer.Event.TimeChanged -> {
                    refreshMediaInfo()
                }
            }
        }
    }

    /**
     * Runs once from PlayerBody's LaunchedEffect. It fetches all channels, keeps the bookmarked
     * ones in API order, inserts the bookmarks group before the API's groups, then selects the
     * channel whose id came from the intent and starts it.
     */
    private suspend fun loadData() {
        allChannels = ApiClient.INSTANCE.getAllIPTVChannels(this@IptvPlayer)

        // This local service shadows the field of the same name, which onCreate has already set.
        val bookmarkService = IptvBookmarkService(baseContext)

        if (bookmarkService.size() > 0) {
            val ids = bookmarkService.channelIds
            // Filters in the order of allChannels, so bookmarks appear in API order rather than in
            // the order they were added.
            favoriteChannels = allChannels.filter { c -> ids.contains(c.id) }.toMutableList()
        }

        // Stored even when empty so the key always exists; ChannelsMenu skips groups without
        // channels.
        allGroupedChannels[getString(R.string.iptv_bookmarks)] = favoriteChannels
        allGroupedChannels.putAll(
            ApiClient.INSTANCE.groupIPTVChannels(baseContext, allChannels, true).toMutableMap()
        )
        // Precondition: the group title from the intent must be a key of the map, or this throws.
        currentGroupChannels = allGroupedChannels[groupTitle]!!

        // An id that matches no channel in the group leaves the default channel in place and
        // starts no playback.
        val ch = currentGroupChannels.firstOrNull { c -> c.id == channelId }
        if (ch != null) {
            channel.value = ch
            onChannelChange(channel.value)
        }

    }

    /**
     * Closes the menu and, if the group differs, makes it active before switching. The current
     * channel is recognised by number, so choosing it again from another group only moves the
     * active group and re-shows the controls.
     */
    fun setChannelAndGroup(ch: IPTVChannel, chGroupTitle: String) {
        showChannelMenu.value = false
        if (chGroupTitle != groupTitle) {
            currentGroupChannels = allGroupedChannels[chGroupTitle]!!
            groupTitle = chGroupTitle
        }
        if (ch.number == channel.value.number) {
            // Selecting the current channel only re-shows the controls.
            showControls()
            return
        }
        setChannel(ch)
    }

    /**
     * Resets every per-channel overlay before playback: the bookmark star, media text, typed
     * digits, a controls bar with no timeout, the spinner and the first-buffer flag.
     */
    private fun onChannelChange(channel: IPTVChannel) {
        isBookmarked.value = bookmarkService.isBookmarkedChannel(channel)
        mediaInfo.value = ""
        clearNavNumber()
        showControls(-1)
        isWaiting.value = true
        isFirstBuffering = true

        // Creates the Media and starts the player on a background dispatcher, so the UI thread
        // does not wait on libVLC.
        CoroutineScope(Dispatchers.Default).launch {
            val media = Media(mLibVLC, Uri.parse(channel.videoUrl))
            mMediaPlayer.media = media
            // The player keeps its own reference to the media, so the local one is released right
            // after being handed over.
            media.release()
            play()
        }
    }

    private fun setChannel(ch: IPTVChannel) {
        channel.value = ch
        onChannelChange(channel.value)
    }

    /**
     * Wraps from the last channel to the first. indexOf uses equality, so a channel not in the
     * group gives -1 and the next step lands on index 0. With no channels (not loaded yet) it does
     * nothing.
     */
    private fun nextChannel() {
        if (currentGroupChannels.isEmpty()) return
        var idx = currentGroupChannels.indexOf(channel.value)
        if (idx < currentGroupChannels.size - 1) {
            idx++
            setChannel(currentGroupChannels[idx])
            return
        }

        setChannel(currentGroupChannels[0])
    }

    /**
     * Wraps from the first channel to the last; an index of -1 for a channel not in the group also
     * lands on the last one. With no channels (not loaded yet) it does nothing.
     */
    private fun previousChannel() {
        if (currentGroupChannels.isEmpty()) return
        var idx = currentGroupChannels.indexOf(channel.value)
        if (idx > 0) {
            idx--
            setChannel(currentGroupChannels[idx])
            return
        }

        setChannel(currentGroupChannels[currentGroupChannels.size - 1])
    }

    /**
     * Order matters here: the server address must be set before loadData calls ApiClient, and the
     * player and video layout must exist before onStart and the composition use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bookmarkService = IptvBookmarkService(baseContext)

        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme {
                PlayerBody()
            }
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val serverAddress =
            sharedPreferences.getString("server_address", "http://your_domain:8080")!!
        ApiClient.INSTANCE.setServerAddress(serverAddress)

        val uri: Uri? = intent.data
        Log.d("IPTV Player", uri.toString())
        // Without a data URI the group and id come from the extras; a missing id becomes -1.
        if (uri == null) {
            groupTitle = intent.getStringExtra(GROUP_TITLE)
            channelId = intent.getLongExtra(CHANNEL_ID, -1)
        } else {
            // /iptv/groups/{group}/channels/{id}, decoded; a part the link lacks is taken as missing.
            val params = uri.pathSegments
            val paramGroupTitle = params.getOrNull(2)
            val paramChannelId = params.getOrNull(4)
            Log.d("IPTV Player", "group: $paramGroupTitle | channel: $paramChannelId")
            groupTitle = paramGroupTitle
            channelId = paramChannelId?.toLong() ?: -1
        }

        // Create LibVlc object and MediaPlayer object.
        mLibVLC = LibVLC(this, arrayListOf("-vvv"))
        mMediaPlayer = MediaPlayer(mLibVLC)

        mVideoLayout = VLCVideoLayout(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context through LocaleHelper before the activity uses it, so getString
        // returns text for the chosen locale.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    private fun play() {
        mMediaPlayer.play()
    }

    private fun pause() {
        mMediaPlayer.pause()
    }

    /**
     * Chooses the action from the player's own playing flag rather than the isPlaying state field.
     */
    private fun playPause() {
        if (mMediaPlayer.isPlaying) pause()
        else
            play()
    }

    private fun stop() {
        mMediaPlayer.stop()
    }

    /**
     * The player is released before the LibVLC instance it was built from.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.release()
        mLibVLC.release()
    }


    /**
     * Paired with onStop: views are attached and the listener registered each time the activity
     * becomes visible, then playback resumes.
     */
    override fun onStart() {
        super.onStart()
        mMediaPlayer.attachViews(mVideoLayout, null, false, false)
        try {
            registerMediaPlayerEvents()
        } catch (e: IOException) {
            throw RuntimeException("Invalid media url.")
        }
        mMediaPlayer.play()
    }

    /**
     * Stops playback and detaches the video views while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        mMediaPlayer.stop()
        mMediaPlayer.detachViews()
    }

    /**
     * Keys that processKey consumes never reach the default handling, so Back only leaves the
     * activity once every overlay is closed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (processKey(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns true when the key was handled here. Back closes one layer per press, in order: menu,
     * then typed digits, then controls; only with all three gone is it passed on.
     */
    private fun processKey(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showChannelMenu.value) {
                showChannelMenu.value = false
                return true
            }
            if (navNumber.value != "") {
                clearNavNumber()
                return true
            }
            if (showPlayerControls.value) {
                hideControls()
                return true
            }

            return false
        }

        when (keyCode) {
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9 -> {
                // Key codes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit.
                addNavNumberDigit(keyCode - KeyEvent.KEYCODE_0)
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT -> {
                Log.d("KeyDown", "KeyEvent.KEYCODE_DPAD_(Arrow)")
                // With the menu open the arrows are not consumed, so they reach the menu's focus
                // navigation.
                if (!showChannelMenu.value) {
                    showControls()
                    return true
                }
            }

            KeyEvent.KEYCODE_INFO -> {
                showControls()
                return true
            }

            KeyEvent.KEYCODE_DPAD_CENTER -> {
                Log.d("KeyDown", "KeyEvent.KEYCODE_DPAD_CENTER")

                // Centre first confirms a typed number; only with none pending does it open the
                // menu, and with the menu open it falls through so the focused item gets the
                // press.
                if (navNumber.value != "") {
                    applyNavNumber()
                    return true
                }

                if (!showChannelMenu.value) {
                    showChannelMenu.value = true
                    return true
                }
            }

            KeyEvent.KEYCODE_CHANNEL_UP -> {
                nextChannel()
                return true
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                previousChannel()
                return true
            }

            else -> {
                Log.d("KeyDown", "Key Code: $keyCode")
            }
        }

        return false
    }

    /**
     * Re-reads the star state from the service rather than trusting the in-memory list.
     */
    private fun loadIsBookmark() {
        isBookmarked.value = bookmarkService.isBookmarkedChannel(channel.value)
    }

    /**
     * Updates the service, the in-memory bookmarks list and its map entry together. Removing also
     * moves the active group to all channels, since the channel leaves the bookmarks list; because
     * the number matches, that call only changes group and re-shows the controls.
     */
    fun toggleBookmark() {
        if (isBookmarked.value) {
            bookmarkService.unbookmark(channel.value)
            favoriteChannels.remove(channel.value)
            allGroupedChannels[getString(R.string.iptv_bookmarks)] = favoriteChannels
            setChannelAndGroup(channel.value, getString(R.string.iptv_all_channels))
            loadIsBookmark()
        } else {
            bookmarkService.bookmark(channel.value)
            favoriteChannels.add(channel.value)
            allGroupedChannels[getString(R.string.iptv_bookmarks)] = favoriteChannels
            loadIsBookmark()
        }
    }

    /**
     * Layers are drawn in order inside the Box, so later ones cover earlier ones: video, spinner,
     * typed number, channel menu, then the control bar on top.
     */
    @Composable
    fun PlayerBody() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.BottomStart
        ) {
            // Skipped in preview mode, where no libVLC layout exists.
            if (!LocalInspectionMode.current) {
                AndroidView(
                    factory = {
                        mVideoLayout
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }

            if (isWaiting.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }


            if (navNumber.value != "") {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(30.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    Column(
                        modifier = Modifier
                            .background(Color(0xC3000000))
                            .padding(
                                start = 10.dp,
                                end = 10.dp,
                                top = 10.dp,
                                bottom = 4.dp
                            ),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            navNumber.value,
                            color = Color.White,
                            fontWeight = FontWeight.Black,
                            fontSize = 40.sp
                        )
                    }
                }
            }

            AnimatedVisibility(
                visible = showChannelMenu.value,
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(500)),
            ) {
                ChannelsMenu()
            }


            AnimatedVisibility(
                visible = showPlayerControls.value,
                enter = fadeIn(tween(500)),
                exit = fadeOut(tween(500)),
            ) {
                // The group title doubles as the first line of the bar; a null group hides that
                // line.
                PlayerControls(
                    groupTitle,
                    channel.value.number.toString() + " - " + channel.value.title,
                    isWaiting.value,
                    mediaInfo.value,
                    isBookmarked.value,
                    ToggleBookmarkAction(this@IptvPlayer)::invoke
                )
            }
        }

        // Keyed on Unit, so the channel list is fetched once when PlayerBody enters composition,
        // not on each recomposition.
        LaunchedEffect(Unit) {
            loadData()
        }
    }

    /**
     * Bottom control bar with group, title, media info, a bookmark toggle and previous/next
     * buttons; focus is moved to the next button when it appears.
     */
    @Composable
    fun PlayerControls(
        group: String? = null,
        title: String? = null,
        isWaiting: Boolean = false,
        mediaInfo: String? = null,
        isBookmarked: Boolean = false,
        onToggleBookmark: () -> Unit,
    ) {
        val layoutDir = LocalLayoutDirection.current
        val nextButtonRequester = FocusRequester()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0, 0, 0, 220))
                .padding(horizontal = 48.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    horizontalAlignment = Alignment.Start
                ) {
                    if (group != null) {
                        Text(
                            group,
                            color = Color(100, 100, 100, 255),
                            fontSize = 16.sp,
                        )
                    }
                    if (title != null) {
                        // Forced left-to-right so "number - title" keeps the number first in
                        // right-to-left locales.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            PlayerTitleText(title)
                        }
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    if (mediaInfo != null) {
                        Text(
                            mediaInfo,
                            color = Color(180, 180, 180, 255),
                            fontSize = 12.sp,
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                    }

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Bookmark Toggle Button
                        OutlinedButton(
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent {
                                    // Returning false lets the arrow continue to focus navigation;
                                    // it only restarts the hide timer.
                                    if (it.nativeKeyEvent.keyCode in listOf(
                                            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT
                                        )
                                    ) {
                                        showControls()
                                    }
                                    false
                                },
                            onClick = BookmarkButtonAction(onToggleBookmark)::invoke
                        ) {
                            Text(if (isBookmarked) "★" else "☆")
                        }

                        Spacer(modifier = Modifier.width(4.dp))

                        // Previous Channel Button
                        OutlinedButton(
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent {
                                    if (it.nativeKeyEvent.keyCode in listOf(
                                            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT
                                        )
                                    ) {
                                        showControls()
                                    }
                                    false
                                },
                            onClick = {
                                if (!showPlayerControls.value) {
                                    if (navNumber.value == "") {
                                        showChannelMenu.value = true
                                    } else {
                                        applyNavNumber()
                                    }
                                } else {
                                    if (navNumber.value == "") {
                                        this@IptvPlayer.previousChannel()
                                    } else {
                                        applyNavNumber()
                                    }
                                }
                            }
                        ) {
                            // The arrow glyphs swap in right-to-left layouts so each button points
                            // the way the layout reads.
                            Text(if (layoutDir == LayoutDirection.Rtl) "▶" else "◀")
                        }

                        Spacer(modifier = Modifier.width(4.dp))

                        // Next Channel Button
                        OutlinedButton(
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent {
                                    if (it.nativeKeyEvent.keyCode in listOf(
                                            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT
                                        )
                                    ) {
                                        showControls()
                                    }
                                    false
                                }
                                .focusRequester(nextButtonRequester),
                            onClick = {
                                if (!showPlayerControls.value) {
                                    if (navNumber.value == "") {
                                        showChannelMenu.value = true
                                    } else {
                                        applyNavNumber()
                                    }
                                } else {
                                    if (navNumber.value == "") {
                                        this@IptvPlayer.nextChannel()
                                    } else {
                                        applyNavNumber()
                                    }
                                }
                            }
                        ) {
                            Text(if (layoutDir == LayoutDirection.Rtl) "◀" else "▶")
                        }
                    }
                }
            }
        }

        LaunchedEffect(Unit) {
            // Runs once when the bar enters composition, so the remote can act on the next button
            // straight away.
            nextButtonRequester.requestFocus()
        }
    }

    /**
     * Gives a channel's item index in the menu, where all non-empty groups are laid end to end in
     * key order, each after its header item. With Bookmarks(2), All(10) and News(5), a channel at
     * index 3 in News gives 3 + 11 + 1 + 3 = 18. A channel absent from the group adds -1.
     */
    fun getMenuItemIndexByChannelAndGroup(channel: IPTVChannel, groupTitle: String): Int {
        val keys = allGroupedChannels.keys.toList()
        val grpIdx = keys.indexOf(groupTitle) - 1
        var i = 0
        if (grpIdx >= 0) {
            for (idx in 0..grpIdx) {
                i += allGroupedChannels[keys[idx]]!!.size.let { if (it > 0) it + 1 else 0 }
            }
        }
        return i + 1 + allGroupedChannels[groupTitle]!!.indexOf(channel)
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun ChannelsMenu() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp),
            horizontalAlignment = Alignment.End
        ) {
            val channelFocusRequester = FocusRequester()
            val lazyListState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()
            // Lets the first focus, which comes from the requestFocus below, skip the animated
            // scroll.
            val firstLoad = Ref.BooleanRef()
            firstLoad.element = true

            LazyColumn(
                modifier = Modifier
                    .background(Color(8, 16, 22, 255))
                    .width(300.dp)
                    .height(380.dp)
                    .padding(20.dp),
                state = lazyListState
            ) {
                allGroupedChannels.keys.forEachIndexed { groupIdx: Int, grpTitle: String ->
                    val chs = allGroupedChannels[grpTitle]!!
                    if (chs.isNotEmpty()) {
                        stickyHeader {
                            ChannelsMenuGroupHeader(grpTitle)
                        }
                        chs.forEachIndexed { chIdx: Int, ch: IPTVChannel ->
                            val modifier = Ref.ObjectRef<Modifier>()
                            modifier.element = Modifier
                                .fillMaxWidth()
                                .height(36.dp)
                                .onFocusChanged(
                                    ChannelFocusHandler(
                                        coroutineScope, this@IptvPlayer, groupIdx, firstLoad,
                                        lazyListState, chIdx
                                    )::invoke
                                )

                            // Only the entry matching both the number and the active group gets
                            // the requester, so a channel listed in bookmarks and in its own group
                            // is focused where it is playing.
                            if (ch.number == channel.value.number && grpTitle == groupTitle) {
                                modifier.element = modifier.element.focusRequester(channelFocusRequester)
                            }

                            item {
                                ChannelItemContent(this@IptvPlayer, ch, grpTitle, modifier)
                            }
                        }
                    }
                }
            }


            // Scrolls first so the target item is laid out, waits briefly, then focuses it;
            // groupTitle must be set by then.
            LaunchedEffect(Unit) {
                val targetItemIndex =
                    getMenuItemIndexByChannelAndGroup(channel.value, groupTitle!!)
                lazyListState.scrollToItem(targetItemIndex)
                delay(20)
                channelFocusRequester.requestFocus()
            }
        }
    }
}
