/*
 * Shows a static about screen. onCreate sets a Compose tree wrapped in OmidiptvTheme that renders
 * AboutBody. AboutBody reads the installed version name from the package manager and lays out the
 * logo, the version label and fixed contact lines as centred white text on primaryColor. Android
 * calls attachBaseContext before onCreate, so the composable reads from the context that
 * LocaleHelper returned.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import ir.calrato.omidiptv.view.theme.primaryColor

class AboutActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                AboutBody()
            }
        }
    }

    /**
     * Android calls this before onCreate. The context passed to super is the one LocaleHelper
     * returns for newBase, so every later resource lookup in this activity goes through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
    /**
     * Builds the whole screen. The package lookup sits directly in the composable body rather than
     * in remembered state, so it runs again on every recomposition.
     */
    @Composable
    fun AboutBody(modifier: Modifier = Modifier) {
        // Flag 0 asks for only the basic PackageInfo. If the package name is not found, the stack
        // trace is printed and the fallback is used, so the label shows no version after its
        // prefix.
        val versionName: String = try {
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        // Fills the screen with the primary colour. Arrangement.Start places the single Column at
        // the leading edge, and CenterVertically centres it from top to bottom.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxSize()
                .background(
                    primaryColor
                )
        )
        {
            Column(
                modifier=Modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The Box has a fixed 240 dp width and no content. Its height therefore comes from
                // the logo painter's intrinsic size, through paint's default intrinsic sizing.
                Box(
                    modifier = Modifier
                        .width(240.dp)
                        .paint(
                            painterResource(R.drawable.logo_full_white)
                        )
                )
                // This is the smallest text on the screen, at 10 sp. It sits directly under the
                // logo and shows the name fetched above.
                Text(
                    "Version: $versionName",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = 10.sp
                )
                // A 20 dp gap separates the version line from the two-line name block. A 10 dp gap
                // follows that block before the contact lines.
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    "شرکت نمونه",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = 16.sp
                )
                Text(
                    "Sample Company",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = 16.sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    "TEL: +1-555-0100, Fax: +1-555-0101",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = 12.sp
                )
                Text(
                    "http://company.example",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = 12.sp
                )
            }


        }
    }
}
