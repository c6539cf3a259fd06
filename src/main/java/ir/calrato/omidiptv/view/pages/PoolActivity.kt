/*
 * Shows a full-screen page with the pool_bg drawable stretched behind two equal-width columns,
 * each holding a translucent white panel that renders a composable taken from PoolPaperContents.
 * onCreate sets the themed PoolBody as content, and attachBaseContext first passes the base
 * context through LocaleHelper, so resources resolve against the context that helper returns.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.theme.OmidiptvTheme

class PoolActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                PoolBody()
            }
        }
    }

    /**
     * This runs before onCreate, so every resource lookup in the activity uses the context
     * returned by LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
    @Composable
    fun PoolBody(modifier: Modifier=Modifier) {
        // FillBounds stretches the image to the row's exact size, ignoring its aspect ratio.
        Row(
            modifier = Modifier.fillMaxSize().paint(
                painterResource(R.drawable.pool_bg),
                contentScale = ContentScale.FillBounds
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each column has weight 0.5, so the width splits evenly. Only the outer edges get
            // 30dp of horizontal padding, so the two panels meet in the middle.
            Column(modifier = Modifier.weight(0.5f).fillMaxHeight()
                .padding(start = 30.dp, end = 0.dp, top = 30.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                PoolPaper(PoolPaperContents.blankPaper)
            }
            Column(modifier = Modifier.weight(0.5f).fillMaxHeight()
                .padding(start = 0.dp, end = 30.dp, top = 30.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                PoolPaper(PoolPaperContents.mensSessions)
            }
        }
    }

    @Composable
    fun PoolPaper(paperScope: @Composable () -> Unit) {
        // The background is applied before the padding, so the 70%-opaque white covers the whole
        // panel while the content sits 15dp inside it.
        Column(
            modifier = Modifier.background(color = Color(red = 1f, green = 1f, blue = 1f, alpha = 0.7f)).fillMaxSize().padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            paperScope()
        }
    }
}
