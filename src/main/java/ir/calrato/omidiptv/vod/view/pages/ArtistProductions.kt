/*
 * Shows one artist's details and productions. onCreate reads the artist name and id from the
 * launching intent and sets Compose content. Body keeps remembered state for the image, birth
 * year, biography and production list, starts a background fetch through ApiClient that fills that
 * state, and hands everything to BodyContent, which redraws as the values arrive. The base context
 * is wrapped by LocaleHelper before the activity is created.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.vod.data.ApiClient
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.view.theme.OmidiptvVodTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArtistProductions : ComponentActivity() {
    var artistId:Long = -1
    var artistName:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "artistName" extra is required, because the non-null assertion throws if it is
        // absent.
        artistName =intent.getStringExtra("artistName")!!
        // Falls back to -1, the same as the field's initial value, when no id was passed.
        artistId = intent.getLongExtra("artistId", -1)
        
        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme {
                    Body()
            }
        }
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
    @Composable
    fun Body() {
        val ctx = LocalContext.current

        var imageUrl by remember { mutableStateOf("") }
        // Stays 0 until the fetch sets it.
        var birthYear by remember { mutableIntStateOf(0) }
        var biography by remember { mutableStateOf("") }
        val productions = remember { mutableStateListOf<Production>() }

        // Fetches the artist details and productions on the IO dispatcher and publishes them to the state holders
        fun loadData(ctx : Context, artistId:Long, productions: SnapshotStateList<Production>) {
            // Runs on the IO dispatcher so that both network calls stay off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                val artist = ApiClient.INSTANCE.getArtistById(ctx,artistId)
                birthYear = artist.birthYear
                imageUrl = artist.imageUrl
                biography = artist.biography
                val newEntries = ApiClient.INSTANCE.getProductionsByArtist(ctx,artistId)
                // Appends to the list instead of replacing it, so each call adds its entries after
                // any already present.
                newEntries.forEach {
                    productions.add(it)
                }
            }
        }

        OmidiptvVodTheme {
            BodyContent(artistName,imageUrl,birthYear,biography,this@ArtistProductions,productions)
        }
        // The Unit key runs this effect once, when Body first enters composition, and not again on
        // recomposition.
        LaunchedEffect(Unit) {
            loadData(ctx,artistId,productions)
        }
    }
}
