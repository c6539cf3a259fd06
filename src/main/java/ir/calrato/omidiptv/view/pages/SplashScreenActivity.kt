/*
 * Shows the logo on the app's blue while checkConnectionAndLoadData runs. The check is handed a
 * shared flag, and when the flag is true the server-address dialog is shown. Closing that dialog
 * clears the flag and bumps a counter, which restarts the effect and so runs the check again. The
 * base context comes from LocaleHelper.onAttach before anything is drawn.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.view.components.ConnectionFailedServerAddressDialog
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import ir.calrato.omidiptv.view.theme.primaryColor

/**
 * The launcher: checks the server and the stored token, then goes on to sign-in or home.
 */
class SplashScreenActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme(SplashScreenActivityContent(this).content)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {
        val showConnectionFailedDialog = remember { mutableStateOf(false) }
        // Each change runs the check again, with the address the dialog has just saved.
        val attempt = remember { mutableIntStateOf(0) }

        // Keyed on the counter: the first composition runs the check once, and each later change
        // of key cancels a check still running and starts a new one.
        LaunchedEffect(attempt.intValue) {
            checkConnectionAndLoadData(showConnectionFailedDialog)
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(primaryColor),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.logo_full_white),
                contentDescription = "Logo",
                modifier = Modifier.width(240.dp)
            )
        }

        // The dialog exists only while the flag is true. onDone clears the flag before bumping the
        // counter, so the retry starts with the dialog already gone.
        if (showConnectionFailedDialog.value) {
            ConnectionFailedServerAddressDialog(onDone = {
                showConnectionFailedDialog.value = false
                attempt.intValue++
            })
        }
    }
}
