/*
 * Shows a TV-style home screen: a background image stretched over the whole screen, a header with
 * logo, title and a ticking clock, a panel greeting the signed-in user, and a row of focusable
 * menu tiles pinned to the bottom. Body reads the title, logo, background and user from the
 * StarterData singleton, which must already hold them because the logo, background and user are
 * force-unwrapped. Header refreshes its clock every second in a coroutine that lives as long as
 * the header. MainMenu adds one tile per module StarterData reports, plus settings, about and
 * sign-out tiles that always appear. Each tile opens another activity, and sign-out removes the
 * stored access token and goes back to login.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Pool
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.Calendar
import com.ibm.icu.util.ULocale

import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.StarterData
import ir.calrato.omidiptv.view.components.LogoutDialog
import ir.calrato.omidiptv.view.pages.iptv.IptvActivity
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import ir.calrato.omidiptv.vod.view.pages.VodHome

import androidx.preference.PreferenceManager

import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Hosts the Compose home screen. Every composable below is a member, so it can call activity
 * methods such as getString and finish directly.
 */
class HomeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }

    /**
     * The superclass gets the context returned by LocaleHelper.INSTANCE.onAttach, so resource
     * lookups made through this activity, such as getString in CurrentUser, go through that
     * context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body(modifier: Modifier = Modifier) {
        // The values are copied into state only on first composition. Nothing writes these states
        // later, so changes to StarterData after that do not reach the screen.
        val applicationTitle = remember { mutableStateOf(StarterData.INSTANCE.applicationTitle) }
        val logo = remember { mutableStateOf(StarterData.INSTANCE.logo) }
        val homeBg = remember { mutableStateOf(StarterData.INSTANCE.homeBg) }

        // The background painter force-unwraps homeBg, so composition throws if StarterData has no
        // home background.
        Column(
            Modifier
                .fillMaxSize()
                .paint(
                    rememberDrawablePainter(homeBg.value!!),
                    contentScale = ContentScale.FillBounds
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The logo is force-unwrapped as well; a null logo throws here.
            Header(applicationTitle.value, logo.value!!)
            CurrentUser()
            // The weighted spacer takes all leftover height, pushing MainMenu to the bottom edge.
            Spacer(Modifier.weight(1f))
            MainMenu()
        }
    }

    @Composable
    fun Header(title: String, logo: Drawable) {
        // Placeholders that the direct refreshDate call below replaces before anything is drawn.
        val clock = remember { mutableStateOf("00:00") }
        val day = remember { mutableStateOf("-") }
        val date = remember { mutableStateOf("-") }

        // Fills clock, weekday and date; Farsi locales use the Persian calendar
        fun refreshDate(
            clock: MutableState<String>,
            day: MutableState<String>,
            date: MutableState<String>
        ) {
            val usLocale = ULocale("en_US")
            // Only a default language of "fa" switches to the Persian calendar; any other language
            // uses the US Gregorian locale.
            val locale = if (Locale.getDefault().language == "fa") {
                ULocale("fa_IR@calendar=persian")
            } else {
                usLocale
            }
            val calendar = Calendar.getInstance(locale)

            // The formatters below are built from a pattern alone, so they take their locale and
            // calendar from ICU defaults, not from `locale`. Only the clock reads fields from
            // `calendar`.
            val now = calendar.time
            // The 0–23 hour, so 14:05 shows as "14:05".
            clock.value = String.format(
                "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
            // "EEEE" is the full weekday name and "d MMMM y" gives, for example, "5 March 2024" in
            // an English default locale.
            day.value = SimpleDateFormat("EEEE").format(now)
            date.value = SimpleDateFormat("d MMMM y").format(now)
        }

        // Runs during every composition of Header, so the first frame already shows the real time
        // instead of "00:00".
        refreshDate(clock, day, date)

        // The Unit key starts this loop once, when Header enters composition, and does not restart
        // it on recomposition. Leaving composition cancels it at delay. Each pass writes the three
        // states, which recomposes the texts with the new values.
        LaunchedEffect(Unit) {
            while (true) {
                refreshDate(clock, day, date)
                delay(1000)
            }
        }

        // Modifier order matters: the outer padding sits outside the rounded black panel and the
        // 24/6 dp padding sits inside it. Color(0, 0, 0, 170) is black at 170 of 255 alpha, so the
        // background shows through.
        Row(
            modifier = Modifier
                .padding(10.dp, 10.dp, 10.dp, 0.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0, 0, 0, 170))
                .fillMaxWidth()
                .padding(24.dp, 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = rememberDrawablePainter(logo),
                contentDescription = "Logo",
                modifier = Modifier
                    .width(65.dp)
                    .height(65.dp)
            )

            Spacer(modifier = Modifier.width(6.dp))

            Text(
                title,
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black
            )

            // The weighted spacer pushes the date column and clock to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))

            // The negative spacing pulls the date and weekday lines closer than their default line
            // boxes allow.
            Column(
                modifier = Modifier
                    .padding(5.dp, 0.dp, 5.dp, 0.dp),
                verticalArrangement = Arrangement.spacedBy((-2).dp),
                horizontalAlignment = Alignment.End,
            ) {
                Text(date.value, color = Color.White, fontSize = 12.sp)
                Text(
                    day.value,
                    modifier = Modifier,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Right
                )
            }

            Text(
                clock.value,
                modifier = Modifier.padding(0.dp, 8.dp, 0.dp, 0.dp),
                color = Color.White,
                fontSize = 60.sp,
                fontWeight = FontWeight.Black
            )
        }
    }

    @Composable
    fun CurrentUser() {
        Column(
            modifier = Modifier
                .padding(10.dp, 2.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0, 0, 0, 170))
                .padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Force-unwraps the user, so this panel requires StarterData to hold a signed-in user.
            Text(
                StarterData.INSTANCE.user!!.name,
                color = Color.White,
                fontSize = 16.sp
            )

            // Uses the activity's getString, which resolves through the context set in
            // attachBaseContext, while the menu uses stringResource from the composition's
            // context.
            Text(
                "${getString(R.string.home_welcome)}!",
                color = Color.White,
                fontSize = 16.sp
            )
        }
    }

    @Composable
    fun MainMenu() {
        val context = LocalContext.current

        Row(
            modifier = Modifier
                .padding(0.dp, 0.dp, 0.dp, 20.dp)
                .background(Color(0, 0, 0, 170))
                .fillMaxWidth()
                .padding(10.dp, 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Created without remember, so each run of this Row block makes a new requester. The
            // same instance is attached to the settings, about and sign-out tiles, while module
            // tiles get their own default one.
            val firstItemRequester = FocusRequester()

            // Module tiles depend on string keys. If StarterData reports only "mod_vod", the row
            // shows four tiles: VOD, settings, about and sign out.
            if (StarterData.INSTANCE.hasModule("mod_iptv")) {
                MenuItem(stringResource(id = R.string.home_nav_iptv), Icons.Rounded.LiveTv, {
                    // Starts the new activity on top of this one, so going back returns to the
                    // home screen.
                    context.startActivity(Intent(context, IptvActivity::class.java))
                })
            }

            if (StarterData.INSTANCE.hasModule("mod_vod")) {
                MenuItem(stringResource(id = R.string.home_nav_vod), Icons.Rounded.VideoLibrary, {
                    context.startActivity(Intent(context, VodHome::class.java))
                })
            }

            if (StarterData.INSTANCE.hasModule("mod_invoice")) {
                MenuItem(stringResource(id = R.string.home_nav_invoice), Icons.Rounded.Receipt, {
                    context.startActivity(Intent(context, InvoiceActivity::class.java))
                })
            }

            if (StarterData.INSTANCE.hasModule("mod_restaurant")) {
                MenuItem(stringResource(id = R.string.home_nav_restaurant), Icons.Rounded.Restaurant, {
                    context.startActivity(Intent(context, RestaurantActivity::class.java))
                })
            }

            if (StarterData.INSTANCE.hasModule("mod_swimming_pool")) {
                MenuItem(stringResource(id = R.string.home_nav_pool), Icons.Rounded.Pool, {
                    context.startActivity(Intent(context, PoolActivity::class.java))
                })
            }

            MenuItem(stringResource(id = R.string.home_nav_settings), Icons.Rounded.Settings, {
                context.startActivity(Intent(context, SettingsActivity::class.java))
            }, firstItemRequester)

            MenuItem(stringResource(id = R.string.home_nav_about), Icons.Rounded.Info, {
                context.startActivity(Intent(context, AboutActivity::class.java))
            }, firstItemRequester)

            // Remembered inside the Row, so the dialog's visibility survives recomposition. The
            // sign-out tile only sets it to true.
            val showLogoutDialog = remember { mutableStateOf(false) }

            MenuItem(stringResource(id = R.string.home_nav_sign_out), Icons.Rounded.Logout, {
                showLogoutDialog.value = true
            }, firstItemRequester)

            // The trailing lambda removes only the "access_token" preference; apply writes it in
            // the background. It then ends this activity and opens login.
            LogoutDialog(baseContext, showLogoutDialog) {
                val editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit()

                with(editor) {
                    remove("access_token")
                    apply()
                }

                // Finishing first removes home from the back stack, so going back from login does
                // not return to an unauthenticated home screen.
                finish()
                context.startActivity(Intent(context, LoginActivity::class.java))
            }

            // Runs once after the menu first composes and asks for focus, so a D-pad user starts
            // on a tile instead of on nothing.
            LaunchedEffect(Unit) {
                firstItemRequester.requestFocus()
            }
        }
    }

    @Composable
    fun MenuItem(
        text: String,
        icon: ImageVector,
        onClick: () -> Unit,
        requester: FocusRequester = FocusRequester()
    ) {
        // Set only by onFocusChanged below; it drives both the colour and the scale animations.
        val isFocused = remember { mutableStateOf(false) }

        // Animates between the two colours whenever focus changes instead of jumping.
        val bgColor = animateColorAsState(
            Color(
                if (isFocused.value) {
                    0xff004172
                } else {
                    0xff202020
                }
            ),
            label = ""
        )

        // A focused tile grows by a tenth, so the 100 dp tile draws at about 110 dp. Scale is a
        // drawing transform, so neighbouring tiles do not move.
        val scale = animateFloatAsState(
            if (isFocused.value) {
                1.1f
            } else {
                1f
            }, label = ""
        )

        // focusRequester and onFocusChanged must come before clickable, whose focus target they
        // attach to and observe. Placed after it, requestFocus would find no target and the focus
        // flag would never change.
        Column(
            modifier = Modifier
                .scale(scale.value)
                .padding(5.dp)
                .size(100.dp)
                .border(2.dp, Color.White, RoundedCornerShape(10.dp))
                .clip(RoundedCornerShape(10.dp))
                .background(bgColor.value)
                .focusRequester(requester)
                .onFocusChanged {
                    isFocused.value = it.isFocused
                }
                .clickable(onClick = { onClick() }),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        )
        {
            Icon(
                icon,
                "Icon",
                modifier = Modifier.size(34.dp),
                tint = Color.White,
            )
            Text(text, color = Color.White)
        }
    }
}
