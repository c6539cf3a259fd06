/*
 * Routes the splash screen after startup checks: it points ApiClient at the saved server address,
 * pings it, and on failure only raises the dialog flag. With a stored token it preloads
 * StarterData and opens HomeActivity. A missing token, or an AuthFailureError while loading, sends
 * the user to LoginActivity instead, and the bad token is cleared first. Each navigation finishes
 * the splash activity.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.preference.PreferenceManager
import com.android.volley.AuthFailureError
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.data.StarterData

suspend fun SplashScreenActivity.checkConnectionAndLoadData(
    showConnectionFailedDialog: MutableState<Boolean>,
  ) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val serverAddress = sharedPreferences.getString("server_address", "http://your_domain:8080")
        // The fallback address passed to getString above keeps it from returning null when no
        // address is saved.
        ApiClient.INSTANCE.setServerAddress(serverAddress!!)
    
        // بررسی ارتباط با سرور
        if (!ApiClient.INSTANCE.pingServer(baseContext)) {
            showConnectionFailedDialog.value = true
            return
        }
    
        // بررسی وجود توکن
        val token = sharedPreferences.getString("access_token", null)
        if (token != null) {
            try {
                StarterData.INSTANCE.load(baseContext, 2000L)
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } catch (e: AuthFailureError) {
                // توکن نامعتبر است
                sharedPreferences.edit().remove("access_token").apply()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
