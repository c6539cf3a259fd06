/*
 * Shows a full-screen restaurant menu in two columns over a background image. The activity passes
 * its base context through LocaleHelper before it attaches, then sets a Compose tree. In that
 * tree, RestaurantBody splits the screen into two equal columns, and each column holds a MenuPaper
 * with a translucent dark panel listing fixed MenuItem rows. Each MenuItem shows an image, an
 * English name, a Persian name and a grouped price, with a currency label chosen from the default
 * locale's language. All items and prices are hard-coded in the calls.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class RestaurantActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The activity uses whatever LocaleHelper.INSTANCE.onAttach returns for newBase as its
        // base context, so resources for the whole screen come from that context. This must happen
        // here, before onCreate builds any UI.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // OmidiptvTheme wraps the whole tree, so every menu composable renders inside the app
            // theme.
            OmidiptvTheme {
                RestaurantBody()
            }
        }
    }

    @Composable
    fun RestaurantBody(modifier: Modifier = Modifier) {
        // FillBounds stretches the background image to the full screen size without keeping its
        // aspect ratio.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxSize().paint(
                painter = painterResource(R.drawable.restaurant_bg),
                contentScale = ContentScale.FillBounds
            )
        ) {
            // Both columns take weight 0.5f, so they split the row width equally. The outer
            // padding is 30dp and each inner side is 15dp, so the gap between the two panels is
            // also 30dp.
            Column(
                modifier = Modifier.weight(0.5f).fillMaxHeight().padding(
                    start = 30.dp, top = 30.dp, end = 15.dp, bottom = 30.dp
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Prices are passed in whole units of the currency that MenuItem labels; 1450000
                // here displays as "1,450,000".
                MenuPaper {
                    MenuItem(R.drawable.hamburger, "Hamburger", "همبرگر", 1450000)
                    MenuItem(R.drawable.doner, "Doner", "دونر", 1650000)
                    MenuItem(R.drawable.hotdog, "Hot Dog", "هات داگ", 1100000)
                    MenuItem(R.drawable.chicken_strips, "Chicken Strips", "چیکن استریپس", 1500000)
                    MenuItem(R.drawable.fried_chicken, "Fried Chicken", "مرغ سوخاری", 1400000)
                }
            }
            Column(
                modifier = Modifier.weight(0.5f).fillMaxHeight().padding(
                    start = 15.dp, top = 30.dp, end = 30.dp, bottom = 30.dp
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                MenuPaper {
                    MenuItem(R.drawable.pizza, "Pizza", "پیتزا", 1800000)
                    MenuItem(R.drawable.potato, "French Fries", "سیب‌زمینی سرخ‌کرده", 900000)
                    MenuItem(R.drawable.coca, "Coca", "نوشابه کوکا", 400000)
                    MenuItem(R.drawable.pepsi, "Pepsi", "نوشابه پپسی", 400000)
                    MenuItem(R.drawable.sprite, "Sprite", "نوشابه اسپرایت", 400000)
                }
            }
        }
    }

    /**
     * MenuPaper fills all the space its column gives it with black at 60% alpha. It draws a white
     * line at the top, then runs the passed content below it, centered vertically as a group.
     * Since each MenuItem draws a line after itself, every item ends up framed by lines above and
     * below.
     */
    @Composable
    fun MenuPaper(menuPaperScope: @Composable (() -> Unit)) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.background(Color(0f, 0f, 0f, 0.6f)).fillMaxSize()
        ) {
            Spacer(
                Modifier.height(1.dp).border(1.dp, Color.White).fillMaxWidth()
            )
            menuPaperScope()
        }
    }

    /**
     * Each call emits two siblings, a row and then a separator line, so the caller's Column stacks
     * both in order.
     */
    @Composable
    fun MenuItem(imageId: Int, englishName: String, persianName: String, price: Number) {
        // Locale.US symbols fix the grouping separator as a comma and the digits as ASCII,
        // whatever the device locale. The "#,###" pattern groups by thousands and shows no
        // decimals: 1650000 becomes "1,650,000", and a fractional price is rounded to a whole
        // number.
        val priceFormat = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US))
        val formattedPrice: String = priceFormat.format(price.toDouble())
        // Only a default language of "fa" gives the Persian word; every other language gives
        // "IRR". With "fa", the price line reads "1,650,000 ریال".
        val currency = if (Locale.getDefault().language == "fa") "ریال" else "IRR"
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
        ) {
            // The image is fixed at 70dp square and stretched to fill it, whatever the source
            // proportions.
            Box(
                modifier = Modifier
                    .width(70.dp)
                    .height(70.dp)
                    .paint(
                        painter = painterResource(imageId),
                        contentScale = ContentScale.FillBounds
                    )
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
            ) {
                Text(
                    text = englishName,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 22.sp,
                )
                Text(
                    text = persianName,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 22.sp,
                )
            }
            // weight(1f) gives this column all the width left after the image and names, and End
            // alignment pushes the price to the right edge. Its 70dp height matches the image, so
            // Center places the price level with the image's middle.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End,
                modifier = Modifier.weight(1f).height(70.dp),
            ) {
                Text(
                    text = formattedPrice + " $currency",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 20.sp
                )
            }
        }
        // A Spacer 1dp high with a 1dp white border renders as a full-width white line under each
        // item.
        Spacer(
            Modifier.height(1.dp).border(1.dp, Color.White).fillMaxWidth()
        )
    }

}
