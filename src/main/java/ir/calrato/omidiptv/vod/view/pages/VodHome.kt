/*
 * Runs the video-on-demand home screen: the activity stores a server address from default shared
 * preferences in ApiClient, wraps its base context through LocaleHelper and renders VodHomeContent
 * inside the app theme. The home, genres, search and bookmark sections each keep a remembered
 * snapshot state list. Companion loaders fill those lists from ApiClient on IO coroutines, so the
 * UI recomposes as items arrive. Search keeps one job in the companion, so a new search cancels
 * the one still running. The Nav column widens and changes background while its focus flag is set,
 * and each NavItem animates to the same width.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmarks
import androidx.compose.material.icons.outlined.Dataset
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.Dataset
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.preference.PreferenceManager

import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.data.ApiClient
import ir.calrato.omidiptv.vod.models.Genre
import ir.calrato.omidiptv.vod.models.HomeItemGroup
import ir.calrato.omidiptv.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.view.components.ProductionGrid
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity hosting the sections; the server address is set on ApiClient before setContent, ahead
 * of any section effect that calls ApiClient.
 */
class VodHome: ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // When no "server_address" preference is stored, getString returns the given default
        // string instead.
        val serverAddr = sharedPreferences.getString("server_address","http://your_domain:8080")
        ApiClient.INSTANCE.setServerAddress(serverAddr!!)
        setContent {
            OmidiptvVodTheme {
                VodHomeContent(this)
            }
        }
    }

    /**
     * The context returned by LocaleHelper.INSTANCE.onAttach becomes the activity's base context,
     * so getString and stringResource look up strings through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body(){
        // Home is the section shown first; this state is handed to BodyContent to track which
        // section is selected.
        val selectedNavItem = remember { mutableStateOf(VodSectionType.Home) }
        // Surface gives the section content a themed background, and the selection state comes
        // from Body's remember, so it outlives recompositions of BodyContent.
        OmidiptvVodTheme {
            Surface(
                modifier = Modifier,
                content = {
                    BodyContent(home = this, selectedSection = selectedNavItem)
                }
            )
        }
    }

    @Composable
    fun HomeSection() {
        val context = LocalContext.current
        // Placeholder group shown until the home data is loaded
        val list = remember {
            mutableStateListOf(HomeItemGroup("-", listOf(), HomeItemGroupType.GENRE))
        }
        val listState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState,
            content = HomeSectionLazyContent(list, context, coroutineScope, listState))
        // Keyed on Unit, the load effect starts once when HomeSection enters composition and is
        // not restarted on recomposition; it gets the same list instance that the LazyColumn
        // content reads.
        LaunchedEffect(key1 = Unit, block = HomeSectionLoadEffect(context, list))
    }

    @Composable
    fun GenresSection() {
        val context = LocalContext.current
        // Starts empty, so the grid shows nothing until loadGenresSection adds items.
        val list = remember {
            mutableStateListOf<Genre>()
        }
        Column(modifier = Modifier.fillMaxSize(), content = {
            SectionHeader(icon = Icons.Rounded.Dataset, title = stringResource(R.string.vod_genres))
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 190.dp),
                content = {
                    genreItems(list)
                },
                modifier = Modifier.fillMaxSize()
            )
        })
        LaunchedEffect(key1 = Unit, block = {
            loadGenresSection(context, list)
        })
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun SearchSection() {
        val context = LocalContext.current
        val focusRequester = FocusRequester()
        val focusManager = LocalFocusManager.current
        // TextFieldValue keeps the cursor and selection together with the text, and the same state
        // object is handed to the change handler and the search action.
        val searchPhrase = remember {
            mutableStateOf(TextFieldValue(""))
        }
        val list = remember {
            mutableStateListOf<Production>()
        }
        // Chooses between the result grid and the not-found text; only searchSection sets it to
        // true, when a response comes back empty.
        val isEmpty = remember {
            mutableStateOf(false)
        }
        Column(modifier = Modifier.fillMaxSize(), content = {
            OutlinedTextField(value = searchPhrase.value, onValueChange = SearchPhraseChange(searchPhrase), modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester = focusRequester),
                placeholder = {
                    Text(text = getString(R.string.search))
                },
                keyboardActions = KeyboardActions(onDone = SearchSectionKeyboardAction(list, isEmpty, searchPhrase, context, focusManager)), singleLine = true
            )
            Spacer(modifier = Modifier.height(20.dp))
            if (!isEmpty.value){
                ProductionGrid(list)
            } else {
                Text(text = getString(R.string.vod_search_not_found), modifier = Modifier
                    .fillMaxWidth(), textAlign = TextAlign.Center)
            }
        });
        // Runs once on first composition and receives the same FocusRequester that is attached to
        // the text field.
        LaunchedEffect(key1 = Unit, block = {
            requestSearchFocus(focusRequester)
        })
    }

    @Composable
    fun BookmarkSection() {
        val context = LocalContext.current
        val list = remember {
            mutableStateListOf<Production>()
        }
        val isEmpty = remember {
            mutableStateOf(false)
        }
        Column(modifier = Modifier.fillMaxSize(), content = {
            SectionHeader(icon = Icons.Rounded.Bookmarks, title = stringResource(R.string.vod_bookmarks))
            if (!isEmpty.value){
                ProductionGrid(list)
            } else {
                Text(text = getString(R.string.vod_search_not_found), modifier = Modifier
                    .fillMaxWidth(), textAlign = TextAlign.Center)
            }
        })
        // A LifecycleResumeEffect runs its effect on every ON_RESUME, not only on first
        // composition, so bookmarks are fetched again each time the activity resumes.
        LifecycleResumeEffect(key1 = Unit, effects = bookmarkResumeEffect(list, isEmpty, context))
    }

    /**
     * Each loader launches on a new CoroutineScope(Dispatchers.IO) that no lifecycle owns, and it
     * writes into whichever list the caller passes in.
     */
    companion object {
        /**
         * The most recent search coroutine; being in the companion, it is shared by every
         * SearchSection and every VodHome instance.
         */
        private var searchJob: Job? = null

        /**
         * The list is cleared only after the response arrives, so the placeholder group stays
         * visible until then; an empty response leaves the list empty.
         */
        fun homeSectionLoadData(context: Context, list: SnapshotStateList<HomeItemGroup>) {
            CoroutineScope(Dispatchers.IO).launch {
                val response = ApiClient.INSTANCE.getHomeProductions(context)
                list.clear()
                for (item in response){
                    list.add(item)
                }
            }
        }

        /**
         * Genres are appended without clearing first, so a second call on the same list adds the
         * same genres again after the existing ones.
         */
        fun loadGenres(context: Context, list: SnapshotStateList<Genre>) {
            CoroutineScope(Dispatchers.IO).launch {
                val response = ApiClient.INSTANCE.getGenres(context)
                for (res in response){
                    list.add(res)
                }
            }
        }

        fun searchSection(
            list: SnapshotStateList<Production>,
            isEmpty: MutableState<Boolean>,
            searchPhrase: MutableState<TextFieldValue>,
            context: Context,
            focusManager: FocusManager
        ) {
            // Resetting both states first makes old results and the not-found text disappear at
            // once, before any request is sent.
            isEmpty.value = false
            // removeRange(0, size) empties the list; with 12 results, it removes indices 0 to 11.
            list.removeRange(0, list.size)
            // An empty phrase only clears the results: no request is sent and focus stays in the
            // field.
            // A search still running is cancelled, so only the latest one adds its results.
            searchJob?.cancel()
            if (searchPhrase.value.text.isNotEmpty()) {
                searchJob = CoroutineScope(Dispatchers.IO).launch {
                    val response = ApiClient.INSTANCE.getProductionsBySearchPhrase(
                        context,
                        searchPhrase.value.text
                    )
                    // If a newer search cancelled this job while the request was running,
                    // ensureActive throws CancellationException here, so stale results are never
                    // added.
                    ensureActive()
                    // An empty response sets the flag and leaves the list empty, which makes the
                    // section show the not-found text instead of the grid.
                    if (response.isEmpty()) {
                        isEmpty.value = true
                    } else {
                        for (res in response) {
                            list.add(res)
                        }
                    }
                    // Focus is cleared only after the results are in the list, so the field loses
                    // focus once there is something to show (on the main thread, which owns the views).
                    withContext(Dispatchers.Main) { focusManager.clearFocus() }
                }
            }
        }

        /**
         * Uses the same reset-then-fetch steps as searchSection, but keeps no job, so nothing
         * cancels an earlier call; two overlapping calls each add their results.
         */
        fun loadBookmarkData(
            list: SnapshotStateList<Production>,
            isEmpty: MutableState<Boolean>,
            context: Context
        ) {
            isEmpty.value = false
            list.removeRange(0, list.size)
            CoroutineScope(Dispatchers.IO).launch {
                val response = ApiClient.INSTANCE.getBookmarkedVideos(context)
                if (response.isEmpty()) {
                    isEmpty.value = true
                } else {
                    for (res in response) {
                        list.add(res)
                    }
                }
            }
        }
    }

    @Composable
    fun SectionHeader(icon: ImageVector, title: String){
        // Centres the icon and title vertically; both are drawn white whatever the theme's
        // colours, with the 30dp icon 10dp before the text.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = icon, contentDescription = "", modifier = Modifier
                .padding(end = 10.dp)
                .size(30.dp), tint = Color.White)
            Text(text = title, fontSize = 30.sp, color = Color.White)
        }
    }

    /**
     * One isFocusNav flag drives the column's width and colour and every item's width; every click
     * and focus handler is built from that flag, and the click handlers also get onSelectItem.
     */
    @Composable
    fun Nav(onSelectItem: (String) -> Unit = NavIgnoreSelection, activeItem: VodSectionType){
        val isFocusNav = remember {
            mutableStateOf(false)
        }
        // Animates between 50dp and 150dp; the value NavItem animates to uses the same rule, so
        // the buttons stay as wide as the column.
        val width = animateDpAsState(
            if (isFocusNav.value) { 150.dp } else { 50.dp },
            label = ""
        )
        // Fades between the theme's surface and surfaceBright colours as the focus flag changes.
        val navBg = animateColorAsState(
            if (isFocusNav.value) {
                MaterialTheme.colorScheme.surfaceBright
            } else {
                MaterialTheme.colorScheme.surface
            },
            label = ""
        )
        // Fills the full height and centres the four items vertically, left-aligned, at the
        // animated width.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .background(navBg.value)
                .width(width.value),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center
        ) {
            // At most one of the four items is active, since each compares activeItem with a
            // different section type.
            NavItem(
                icon = Icons.Outlined.Search,
                name = getString(R.string.vod_search),
                onClick = NavSearchClick(onSelectItem, isFocusNav),
                onFocus = NavFocusSearch(isFocusNav),
                isFocusNav = isFocusNav.value,
                isActive = activeItem == VodSectionType.Search
            )
            NavItem(
                icon = Icons.Outlined.Home,
                name = getString(R.string.vod_movies),
                onClick = NavMoviesClick(onSelectItem, isFocusNav),
                onFocus = NavFocusMovies(isFocusNav),
                isFocusNav = isFocusNav.value,
                isActive = activeItem == VodSectionType.Home
            )
            NavItem(
                icon = Icons.Outlined.Dataset,
                name = getString(R.string.vod_genres),
                onClick = NavGenresClick(onSelectItem, isFocusNav),
                onFocus = NavFocusGenres(isFocusNav),
                isFocusNav = isFocusNav.value,
                isActive = activeItem == VodSectionType.Genres
            )
            NavItem(
                icon = Icons.Outlined.Bookmarks,
                name = getString(R.string.vod_bookmarks),
                onClick = NavBookmarksClick(onSelectItem, isFocusNav),
                onFocus = NavFocusBookmarks(isFocusNav),
                isFocusNav = isFocusNav.value,
                isActive = activeItem == VodSectionType.Bookmarks
            )
        }
    }

    /**
     * Renders one nav button, 40dp high, whose width follows the shared focus flag passed in from
     * Nav.
     */
    @Composable
    fun NavItem(
        icon: ImageVector,
        name: String,
        onClick: () -> Unit = NavNoopAction,
        onFocus: (Boolean) -> Unit = NavNoopFocus,
        isFocusNav: Boolean,
        isActive: Boolean
    ) {
        val width = animateDpAsState(
            if (isFocusNav) { 150.dp } else { 50.dp },
            label = ""
        )
        // Focus changes reach Nav through the onFocus callback wrapped by NavItemFocus, and Nav's
        // handlers update its isFocusNav state.
        TextButton(
            onClick = NavItemClick(onClick), modifier = Modifier
                .onFocusChanged(NavItemFocus(onFocus))
                .width(width.value)
                .height(40.dp)
        ) {
            // NavItemContent is built from the active state, icon, focus flag and name, and its
            // Content is called inside the button's content lambda.
            with(NavItemContent(isActive, icon, isFocusNav, name)) { Content() }
        }
    }
}
