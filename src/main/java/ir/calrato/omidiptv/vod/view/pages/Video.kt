/*
 * Shows the details page of one video in an Android activity built with Jetpack Compose, and can
 * start the film or its trailer in VideoPlayerActivity. onCreate reads the video id from the
 * launching intent before setting content. Body keeps the loaded video and its bookmark flag in
 * two remembered MutableState holders and passes them to the content and loader it builds from
 * this activity. loadData and toggleBookmark run their ApiClient requests on the IO dispatcher and
 * write the results into whichever holders they are given, which recomposes any UI reading them.
 * VideoPage is a stateless layout that receives every field, the bookmark flag and a toggle
 * callback as parameters.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Timelapse
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.data.ApiClient
import ir.calrato.omidiptv.vod.models.Serial
import ir.calrato.omidiptv.vod.models.Video as VideoModel
import ir.calrato.omidiptv.vod.models.VideoArtist
import ir.calrato.omidiptv.vod.view.components.ArtistRow
import ir.calrato.omidiptv.vod.view.components.ImdbChip
import ir.calrato.omidiptv.vod.view.components.ProductionRow
import ir.calrato.omidiptv.vod.view.components.RatingChip
import ir.calrato.omidiptv.vod.view.components.VideoAttributeChip
import ir.calrato.omidiptv.vod.view.components.VideoImageWithGradient
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Video : ComponentActivity() {
    /**
     * Holds the id read from the "videoId" intent extra, or -1 when the intent carried no such
     * extra. Body reads it once when it composes, so it must be set before setContent.
     */
    var videoId: Long = -1L

    /**
     * Fetches the video and then its bookmark status, one after the other, in a coroutine on the
     * IO dispatcher. The call returns at once and the results arrive later through the two state
     * holders. The video is written before the second request starts, so a page reading
     * videoStateToSet can draw the details while the bookmark flag still holds its earlier value.
     * If getVideoById throws, the coroutine ends before the bookmark status is read and neither
     * state changes.
     */
    internal fun loadData(
        context: Context,
        videoId: Long,
        videoStateToSet: MutableState<VideoModel?>,
        isBookmarkedState: MutableState<Boolean>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val video = ApiClient.INSTANCE.getVideoById(context, videoId)
            videoStateToSet.value = video
            // Runs after getVideoById returns, even when the video it returned is null, so the
            // bookmark flag is still set for that id.
            val initialBookmarkStatus = ApiClient.INSTANCE.checkIsBookmarkedVideo(context, videoId)
            isBookmarkedState.value = initialBookmarkStatus
        }
    }

    /**
     * Sends bookmarkVideo when newState is true and unbookmarkVideo when it is false, in a new IO
     * coroutine. The caller chooses newState; this method never reads isBookmarkedState to decide
     * the direction.
     */
    internal fun toggleBookmark(
        context: Context,
        videoId: Long,
        isBookmarkedState: MutableState<Boolean>,
        newState: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            if (newState) {
                ApiClient.INSTANCE.bookmarkVideo(context, videoId)
            } else {
                ApiClient.INSTANCE.unbookmarkVideo(context, videoId)
            }
            // Writes the state that was asked for once the request completes, so the icon and label
            // change only then and a second press for the same state leaves them as the server has it.
            isBookmarkedState.value = newState
        }
    }

    @Composable
    fun Body() {
        val context = LocalContext.current
        val currentVideoId = videoId

        val videoState = remember { mutableStateOf<VideoModel?>(null) }
        val isBookmarkedState = remember { mutableStateOf(false) }

        OmidiptvVodTheme {
            VideoBodyContent(this@Video, videoState, isBookmarkedState, context, currentVideoId)()
        }
        // Keyed on Unit, so the loader starts once when Body enters the composition and is not
        // restarted by the recompositions its own state writes cause.
        LaunchedEffect(Unit) {
            VideoBodyLoader(this@Video, context, currentVideoId, videoState, isBookmarkedState).invoke()
        }
    }


    @Composable
    fun TestUI() {
        OmidiptvVodTheme {
            VideoPage(
                title = "Movie Title",
                originalTitle = "Movie Original Title",
                brief = "Movie brief content.",
                genres = listOf("Sci-Fi", "Adventure", "Romance"),
                rating = "G",
                bannerUrl = "http://203.0.113.10:3000/api/v1/file-manager/images?path=/root/vod/banners/wonka.jpg&width=1280",
                imdbScore = 8.2f,
                trailerPlayUrl = null,
                playUrl = "",
                description = "Description Content",
                videoArtists = null,
                productionYear = 1990,
                country = "اسپانیا",
                length = 123
            )
        }
    }


    @Composable
    fun VideoPage(
        title: String,
        originalTitle: String,
        brief: String,
        genres: List<String>,
        rating: String,
        bannerUrl: String,
        imdbScore: Float,
        trailerPlayUrl: String?,
        playUrl: String,
        description: String?,
        videoArtists: List<VideoArtist>?,
        productionYear: Int,
        country: String?,
        length: Int?,
        isBookmarked: Boolean = false,
        onToggleBookmark: (Boolean) -> Unit = VideoPageNoOp,
        serial: Serial? = null
    ) {
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // This requester is attached to the first button, the one that plays playUrl, and is
        // handed to the effect at the end of this function, so both refer to that same button.
        val playFocusRequester = FocusRequester()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                VideoImageWithGradient(bannerUrl)

                // Offset is applied after layout, so the column moves 58dp right and 50dp up
                // without changing the Box's size. The 500dp width caps how wide the title and
                // brief can wrap.
                Column(
                    modifier = Modifier
                        .offset(x = 58.dp, y = (-50).dp)
                        .width(500.dp)
                        .align(Alignment.BottomStart),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Empty fixed-width column above the details
                    Column(modifier = Modifier.width(500.dp)) {
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ImdbChip(imdbScore)
                        Spacer(modifier = Modifier.width(8.dp))
                        RatingChip(rating)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = genres.joinToString(" - "),
                            color = Color(162, 162, 162, 255),
                            fontSize = 12.sp
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The year chip is always shown. The country chip needs a non-null,
                        // non-empty string, while the length chip needs only a non-null number.
                        // For example, 123 gives "123 " followed by the minutes string, and 0
                        // still shows a chip.
                        VideoAttributeChip(Icons.Rounded.CalendarMonth, productionYear.toString())
                        if (!country.isNullOrEmpty()) {
                            VideoAttributeChip(Icons.Rounded.Language, country)
                        }
                        if (length != null) {
                            VideoAttributeChip(Icons.Rounded.Timelapse, "$length ${stringResource(R.string.minutes)}")
                        }
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    // The fixed 24dp height makes the original title take the same vertical space
                    // even when the string is empty.
                    Text(
                        originalTitle,
                        modifier = Modifier.height(24.dp),
                        color = Color(0xFF535353),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = brief,
                        color = Color.White,
                        fontSize = 12.sp,
                    )

                    Spacer(modifier = Modifier.height(14.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start ,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Opens VideoPlayerActivity with playUrl and the title as extras. playUrl
                        // is sent as given, even when it is empty. baseContext is the context
                        // installed in attachBaseContext.
                        ElevatedButton(
                            onClick = {
                                val intent = Intent(baseContext, VideoPlayerActivity::class.java).apply {
                                    putExtra(VideoPlayerActivity.MEDIA_URL, playUrl)
                                    putExtra(VideoPlayerActivity.MEDIA_TITLE, title)
                                }
                                startActivity(intent)
                            },
                            modifier = Modifier
                                .onFocusEvent(VideoPageScrollToTopOnFocus(coroutineScope, scrollState))
                                .focusRequester(playFocusRequester),
                            content = VideoPageWatchButtonContent.content
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // The trailer button and the spacer after it appear together, and only
                        // when trailerPlayUrl has text, so the bookmark button keeps a 10dp gap
                        // from the button before it either way.
                        if (!trailerPlayUrl.isNullOrEmpty()) {
                            ElevatedButton(
                                onClick = {
                                    val intent = Intent(baseContext, VideoPlayerActivity::class.java).apply {
                                        putExtra(VideoPlayerActivity.MEDIA_URL, trailerPlayUrl)
                                        // The trailer gets its own player title: the film title
                                        // after a fixed prefix.
                                        putExtra(VideoPlayerActivity.MEDIA_TITLE, "تریلر $title")
                                    }
                                    startActivity(intent)
                                },
                                modifier = Modifier.onFocusEvent(VideoPageScrollToTopOnFocus(coroutineScope, scrollState))
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.PlayArrow,
                                    contentDescription = "",
                                    modifier = Modifier.size(24.dp)
                                )
                                // getString resolves through this activity's resources, which come
                                // from the base context set in attachBaseContext.
                                Text(text = getString(R.string.vod_watch_trailer))
                            }

                            Spacer(modifier = Modifier.width(10.dp))
                        }
                        // Both the click action and the button content are built from the current
                        // isBookmarked, so neither changes until the caller recomposes this page
                        // with a new value.
                        ElevatedButton(
                            onClick = VideoPageToggleAction(onToggleBookmark, isBookmarked),
                            modifier = Modifier.onFocusEvent(VideoPageScrollToTopOnFocus(coroutineScope, scrollState))
                        ) {
                            with(VideoPageBookmarkButtonContent(isBookmarked)) { Content() }
                        }
                    }
                }
            }
            // Moved 26dp up after layout. The 58dp horizontal padding lines its text up with the
            // 58dp offset of the details column above.
            Column(
                modifier = Modifier
                    .offset(x = 0.dp, y = (-26).dp)
                    .padding(horizontal = 58.dp, vertical = 0.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // The About header, the description text and the 20dp gap after them are shown
                // together, and only for a non-empty description.
                if (!description.isNullOrEmpty()) {
                    Text(
                        text = stringResource(R.string.vod_about),
                        color = Color.White,
                        fontSize = 30.sp,
                    )
                    Text(
                        text = description,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Justify,
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                }
                if (!videoArtists.isNullOrEmpty()) {
                    ArtistRow(
                        getString(R.string.vod_actors_and_crew),
                        videoArtists
                    )
                }
                // The serial is wrapped in a one-item list because ProductionRow takes a list of
                // productions; a null serial leaves the row out.
                if (serial != null) {
                    ProductionRow(
                        context = baseContext,
                        header = stringResource(R.string.vod_serial_page),
                        productions = listOf(serial),
                    )
                }
            }
            // Focusable blank text at the end of the page
            Text(
                text = " ",
                modifier = Modifier.focusable()
            )
        }
        // Keyed on Unit, so this runs once when VideoPage enters the composition and receives the
        // requester attached to the first button.
        LaunchedEffect(Unit) {
            VideoPageFocusEffect(playFocusRequester)
        }
    }


    /**
     * Reads videoId before setContent, since Body copies the value when it first composes; a
     * missing extra leaves -1. The composed tree receives this activity as VideoOnCreateContent's
     * argument.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoId = intent.getLongExtra("videoId", -1)
        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme {
                VideoOnCreateContent(this)
            }
        }
    }

    /**
     * Runs before onCreate. The context returned by LocaleHelper becomes this activity's base
     * context, so resource lookups, getString calls and the baseContext used for the player
     * intents all go through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
}
