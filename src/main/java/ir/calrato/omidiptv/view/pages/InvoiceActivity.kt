/*
 * Shows a hotel-style invoice screen built with Jetpack Compose. The activity swaps in a
 * locale-adjusted context before creation, then hosts InvoiceBody inside the app theme.
 * InvoiceBody stretches a background image over the screen and pins one fixed-size paper to the
 * right edge. InvoicePaper stacks a title, guest and date rows, a gray header, item rows built by
 * InvoiceItem and a total row, all sharing a 0.7/0.3 width split so the columns line up. Guest
 * details, dates, items and the total are literal values written into the layout.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class InvoiceActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme wraps the whole tree, so every Text below takes its default typography and
        // colors from it.
        setContent {
            OmidiptvTheme{
                InvoiceBody()
            }
        }
    }

    /**
     * attachBaseContext runs before onCreate, so every stringResource lookup in the composables
     * resolves against whatever context LocaleHelper.INSTANCE.onAttach returns rather than the raw
     * base context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun InvoiceBody(modifier: Modifier = Modifier){
        // paint comes before padding, so the image covers the full screen while the padding only
        // insets the paper. Arrangement.Absolute.Right keeps the paper on the physical right edge
        // even when the locale switches layout direction to right-to-left.
        Row (
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(id = R.drawable.invoice_bg),
                    contentScale = ContentScale.FillBounds,
                )
                .padding(start = 60.dp, top = 20.dp, end = 60.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Absolute.Right,
            verticalAlignment = Alignment.Top,
        ){
            InvoicePaper()
        }
    }

    @Composable
    fun InvoicePaper(){
        // Modifier order matters here: white fills the full 420x500 dp, then the 20 dp padding
        // moves the gray border inward, which leaves a white margin outside the frame. The Column
        // adds another 20 dp, so content starts 40 dp from the paper edge and has about 340 dp of
        // width.
        Box(
            modifier = Modifier
                .background(color = Color.White)
                .width(420.dp)
                .height(500.dp)
                .padding(20.dp)
                .border(width = 1.dp, color = Color.Gray)
            ,
            contentAlignment = Alignment.TopStart
        ){
            Column (
                modifier = Modifier
                    .padding(all = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // fillMaxWidth lets TextAlign.Center center the title across the full column
                // instead of within the text's own width.
                Text(
                    text = stringResource(R.string.invoice_invoice),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 6.dp,
                        ),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The colon is appended in code rather than stored in the resource. The 10 dp
                    // end padding separates the label from its value.
                    Text(
                        text = stringResource(R.string.invoice_guest)+":",
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 10.dp,
                            bottom = 0.dp
                        ),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Text(
                        text = "Mr. Example (Room 224)",
                        fontSize = 14.sp,
                    )
                }

                // guest entrance date
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.invoice_entrance_date)+":",
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 10.dp,
                            bottom = 0.dp
                        ),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Text(
                        text = "2024/12/02",
                        fontSize = 14.sp,
                    )
                }

                // guest exit date
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.invoice_exit_date)+":",
                        modifier = Modifier.padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 10.dp,
                            bottom = 0.dp
                        ),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Text(
                        text = "2024/12/05",
                        fontSize = 14.sp,
                    )
                }

                // Separates the guest block from the item table.
                Spacer(modifier = Modifier.height(10.dp))

                // The 0.7 and 0.3 weights split the roughly 340 dp width into about 238 dp and 102
                // dp. InvoiceItem and the total row use the same split, which keeps the price
                // column aligned.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp)
                        .background(color = Color.LightGray),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(text = stringResource(R.string.invoice_item), modifier = Modifier
                        .weight(0.7f)
                        .padding(6.dp), fontWeight = FontWeight.Bold)
                    // Builds a heading such as "Price (unit)" from two separate resources.
                    Text(text = stringResource(R.string.invoice_price)+" (${stringResource(R.string.invoice_price_unit)})", modifier = Modifier
                        .weight(0.3f)
                        .padding(6.dp), textAlign = TextAlign.End, fontWeight = FontWeight.Bold)
                }

                // top line border
                Spacer(modifier = Modifier
                    .height(1.dp)
                    .border(width = 1.dp, color = Color.Gray)
                    .fillMaxWidth())
                // Each call draws one row plus its own rule beneath it. Together with the rule
                // above, this boxes every item between lines.
                InvoiceItem("Accommodation Fee", 25000000)
                InvoiceItem("Laundry", 3000000)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Text(text = stringResource(R.string.invoice_total_price)+":", modifier = Modifier
                        .weight(0.7f)
                        .padding(6.dp), fontWeight = FontWeight.Black)
                    // This literal is already grouped with commas to match InvoiceItem's output.
                    // Its value equals 25,000,000 plus 3,000,000 from the two calls above, but
                    // nothing derives it from them.
                    Text(text = "28,000,000", modifier = Modifier
                        .weight(0.3f)
                        .padding(6.dp), textAlign = TextAlign.End, fontWeight = FontWeight.Bold)
                }
            }

        }
    }

    /**
     * Accepts any Number and converts it to Double before formatting. The formatter objects are
     * rebuilt on every recomposition of the row.
     */
    @Composable
    fun InvoiceItem(item: String, price: Number){

        val symbols = DecimalFormatSymbols(Locale.US) // Use Locale.US for comma as the separator
        // The "#,###" pattern groups by thousands and prints no fraction digits, so 25000000
        // becomes "25,000,000". Fractions are rounded half-even, so 1234.5 becomes "1,234".
        val decimalFormat = DecimalFormat("#,###", symbols)
        val formattedPrice = decimalFormat.format(price.toDouble())

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // The item label takes the left 70 percent of the row, matching the header's split.
            Text(text = item, modifier = Modifier
                .weight(0.7f)
                .padding(6.dp))
            Text(text = formattedPrice, modifier = Modifier
                .weight(0.3f)
                .padding(6.dp), textAlign = TextAlign.End)
        }
        // This is a 1 dp gray rule drawn under the row. Because it lives inside InvoiceItem, the
        // last item is also followed by a line before the total.
        Spacer(modifier = Modifier
            .height(1.dp)
            .border(width = 1.dp, color = Color.Gray)
            .fillMaxWidth())
    }
}
