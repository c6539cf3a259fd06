/*
 * Shows one genre's productions. onCreate reads the genre name and id from the intent extras, then
 * Body draws the name above a grid and starts a single load. Loaded items are appended to a
 * snapshot list that the grid reads, so they appear when the load finishes. A missing id stays -1
 * and a missing name is blank.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.vod.data.ApiClient
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.view.components.ProductionGrid
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The productions of one genre (extras "genreName" and "genreId") in a grid under the genre's name.
 */
class GenreProductions : ComponentActivity() {
    /**
     * Set in onCreate before setContent, so Body always reads the intent's values. A missing extra
     * leaves -1, which is still passed to the API as is.
     */
    var genreId: Long = -1
    var genreName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        genreName = intent.getStringExtra("genreName") ?: ""
        genreId = intent.getLongExtra("genreId", -1)
        enableEdgeToEdge()
        setContent { OmidiptvVodTheme { Body() } }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {
        val context = LocalContext.current
        // The list is remembered across recompositions but not across activity recreation, so a
        // rotation starts from an empty list and loads again.
        val productions = remember { mutableStateListOf<Production>() }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 58.dp, vertical = 40.dp)
        ) {
            Text(text = genreName, color = Color.White, fontSize = 30.sp)
            Spacer(modifier = Modifier.height(20.dp))
            ProductionGrid(productions)
        }
        // Keyed on Unit, so the load starts once when Body enters the composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            // The load runs in its own IO scope, so leaving the composition does not cancel it.
            CoroutineScope(Dispatchers.IO).launch {
                // addAll appends the whole result at once, so the grid gets it as a single change.
                productions.addAll(ApiClient.INSTANCE.getProductionsByGenre(context, genreId))
            }
        }
    }
}
