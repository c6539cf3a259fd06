/*
 * Shows one serial's detail screen. The activity reads a serial id from its launching intent,
 * composes an empty page and fetches the serial in the background. Once the result lands in
 * Compose state, the page recomposes into a banner header, an optional description, season buttons
 * with that season's episodes, and an optional cast row. The base context is passed through
 * LocaleHelper before the activity uses it, so resources and strings resolve through the wrapped
 * context. Loading starts once per entry into composition, and focus moves to the genre line after
 * the page first composes so key navigation has a starting point.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.data.ApiClient
import ir.calrato.omidiptv.vod.models.Video
import ir.calrato.omidiptv.vod.models.VideoArtist
import ir.calrato.omidiptv.vod.view.components.ArtistRow
import ir.calrato.omidiptv.vod.view.components.ImdbChip
import ir.calrato.omidiptv.vod.view.components.ProductionRow
import ir.calrato.omidiptv.vod.view.components.RatingChip
import ir.calrato.omidiptv.vod.view.components.VideoAttributeChip
import ir.calrato.omidiptv.vod.view.components.VideoImageWithGradient
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Serial : ComponentActivity() {
    /**
     * Id read from the "serialId" intent extra in onCreate. It is -1 when the extra is absent, and
     * loadData passes that value to the API as is.
     */
    var serialId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent, so Body, which copies the field when it composes, sees the
        // intent's value.
        serialId = intent.getLongExtra("serialId", -1)
        enableEdgeToEdge()
        setContent { OmidiptvVodTheme { Body() } }
    }

    override fun attachBaseContext(newBase: Context) {
        // Every later use of baseContext and getString in this activity resolves through the
        // context returned by LocaleHelper here.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {
        val context: Context = LocalContext.current
        val serialId = this.serialId
        // Null until loadData fills it. While it is null nothing is drawn inside the theme, so the
        // screen stays blank.
        val serial = remember { mutableStateOf<ir.calrato.omidiptv.vod.models.Serial?>(null) }
        OmidiptvVodTheme {
            // rating and episodes use !!, so a loaded serial missing either throws during
            // composition. country may be null. The artist list passed is empty, so SerialPage's
            // cast row does not appear from this call.
            serial.value?.let {
                SerialPage(
                    it.translatedName,
                    it.originalName,
                    it.genres.map { it.name },
                    it.rating!!.name,
                    it.bannerUrl,
                    it.imdbScore,
                    it.description,
                    emptyList(),
                    it.episodes!!,
                    it.country?.name
                )
            }
        }
        // Keyed on Unit, so the fetch starts once when Body enters composition and does not
        // restart when serial changes and Body recomposes.
        LaunchedEffect(Unit) { loadData(context, serialId, serial) }
    }

    private fun loadData(context: Context, serialId: Long, serial: MutableState<ir.calrato.omidiptv.vod.models.Serial?>) {
        // The request runs on the IO dispatcher, in the activity's scope so it ends with the page,
        // and writes the result straight into Compose state; if getSerialById yields null, the page
        // stays empty.
        lifecycleScope.launch(Dispatchers.IO) { serial.value = ApiClient.INSTANCE.getSerialById(context, serialId) }
    }

    @Composable
    fun SerialPage(
        title: String,
        originalTitle: String,
        genres: List<String>,
        rating: String,
        bannerUrl: String,
        imdbScore: Float,
        description: String?,
        videoArtists: List<VideoArtist>?,
        episodes: Map<Int, List<Video>>,
        country: String?
    ) {
        // The activity's base context is the one produced in attachBaseContext, and it is what
        // ProductionRow receives.
        val context = baseContext
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // Attached to the genre text below and targeted by the LaunchedEffect at the end of this
        // function.
        val focus = FocusRequester()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .verticalScroll(scrollState)
        ) {
            Box(Modifier.fillMaxWidth()) {
                VideoImageWithGradient(bannerUrl)
                // Overlays the text block on the banner's bottom-left corner. It sits 58dp in from
                // the left, is lifted 50dp, and is 500dp wide.
                Column(
                    modifier = Modifier
                        .offset(x = 58.dp, y = (-50).dp)
                        .width(500.dp)
                        .align(Alignment.BottomStart)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ImdbChip(imdbScore)
                        Spacer(Modifier.width(8.dp))
                        RatingChip(rating)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            genres.joinToString(" - "),
                            modifier = Modifier
                                // Scroll the page back to the top when the initial focus target gains focus
                                .onFocusEvent {
                                    if (it.isFocused) {
                                        // Runs in the composition's coroutine scope, so a pending
                                        // scroll is cancelled if the page leaves composition. It
                                        // waits 10 ms, then animates to offset 0.
                                        coroutineScope.launch {
                                            delay(10)
                                            scrollState.animateScrollTo(0)
                                        }
                                    }
                                }
                                .focusable()
                                .focusRequester(focus),
                            color = Color(162, 162, 162),
                            fontSize = 12.sp
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The chip appears only for a non-null, non-empty country. Otherwise the
                        // row is empty, but the spacers around it still take their height.
                        country?.let { if (it.isNotEmpty()) VideoAttributeChip(Icons.Rounded.Language, it) }
                    }
                    Spacer(Modifier.height(18.dp))
                    Text(
                        originalTitle,
                        modifier = Modifier.height(24.dp),
                        color = Color(0xFF535353),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        title,
                        color = Color.White,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The 58dp horizontal padding lines this section up with the header text, which is
            // also offset 58dp. The -26dp offset pulls the section up toward the banner.
            Column(Modifier.offset(0.dp, (-26).dp).padding(horizontal = 58.dp, vertical = 0.dp)) {
                // The "about" heading, the text and the spacer after it appear only when the
                // description is non-null and non-empty.
                description?.let {
                    if (it.isNotEmpty()) {
                        Text(stringResource(R.string.vod_about), color = Color.White, fontSize = 30.sp)
                        Text(it, Modifier.fillMaxWidth(), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Justify)
                        Spacer(Modifier.height(20.dp))
                    }
                }
                if (episodes.size > 0) {
                    // Starts at season 1 and is remembered across recompositions. If the map has
                    // no key 1, for example keys {2, 3}, no episode row shows until a season
                    // button is pressed.
                    var selectedSeason by remember { mutableIntStateOf(1) }
                    LazyRow {
                        // Creates one button per map key, in the map's iteration order. The
                        // selected season gets filled button colors and the others outlined
                        // colors. Each label is a fixed prefix followed by the season number.
                        items(
                            episodes.keys.size,
                            itemContent = {
                                val season = episodes.keys.toList()[it]
                                Button(
                                    onClick = { selectedSeason = season },
                                    colors = if (selectedSeason == season) ButtonDefaults.buttonColors() else ButtonDefaults.outlinedButtonColors()
                                ) { Text("فصل " + season) }
                                Spacer(Modifier.width(4.dp))
                            }
                        )
                    }
                    // Shows only the selected season's episodes, passed with an empty title. A
                    // selected season missing from the map draws nothing here.
                    episodes[selectedSeason]?.let {
                        ProductionRow(
                            Modifier,
                            context,
                            "",
                            it
                        )
                    }
                }
                // Drawn only when the list is non-null and has at least one artist. The title
                // comes from the activity's resources.
                if (!videoArtists.isNullOrEmpty()) {
                    ArtistRow(
                        getString(R.string.vod_actors_and_crew),
                        videoArtists
                    )
                }
            }
        }
        // Runs once after SerialPage first composes and moves focus to the genre text. The focus
        // event then triggers the scroll to the top set up above.
        LaunchedEffect(Unit) { focus.requestFocus() }
    }
}
