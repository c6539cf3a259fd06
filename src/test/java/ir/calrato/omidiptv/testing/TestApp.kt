package ir.calrato.omidiptv.testing

import android.app.Activity
import android.content.Intent
import android.media.tv.TvContract
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.android.volley.NetworkDispatcher
import com.android.providers.tv.TvProviderStandIn
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/** The stub hotel server (stubs/server.py), started once per test JVM on a free port of 127.0.0.1. */
object StubServer {
    val address: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        check(process.inputStream.bufferedReader().readLine()?.startsWith("listening") == true) { "stub server did not start" }
        "http://127.0.0.1:$port"
    }

    /** Signs in over HTTP, as a stored token from an earlier session would be. */
    fun token(username: String = "guest", password: String = "guest123"): String {
        val connection = URL("$address/api/v1/access-token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write("username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray())
        }
        return JSONObject(connection.inputStream.bufferedReader().readText()).getString("token")
    }
}

/**
 * Points the app at the stub server, as a user would in its settings, with or without a stored token, and puts the
 * TV home-screen provider's stand-in where the system's would be.
 */
fun prepareApp(token: String? = null, serverAddress: String = StubServer.address) {
    Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
    PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
        .clear().putString("server_address", serverAddress).apply {
            if (token != null) putString("access_token", token)
        }.commit()
}

/** The live network threads of the app's Volley request queues, four per queue. */
fun volleyNetworkThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

/** The host's part: the screen that the app asked to start next, or null. */
fun nextStartedActivity(): Intent? =
    shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity

/** Runs the main looper until the app asks for another screen, and starts that screen (null if none is asked for). */
fun followToNextActivity(timeoutMillis: Long = 30_000): Activity? {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        val next = nextStartedActivity()
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, next).setup().get()
        }
        Thread.sleep(20)
    }
    return null
}

/**
 * [followToNextActivity] for a way on that passes one of the app's delays: under a Compose rule those run on the
 * rule's clock, which this advances while the main looper runs.
 */
fun ComposeTestRule.followAfterDelays(timeoutMillis: Long = 30_000): Activity? {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).peekNextStartedActivity() != null
    }
    return followToNextActivity()
}

/** For @After: finishes every screen a test left open and runs what they left queued, so nothing reaches the next test. */
fun closeActivities() {
    val monitor = ActivityLifecycleMonitorRegistry.getInstance()
    Stage.values().filter { it != Stage.DESTROYED }.flatMap { monitor.getActivitiesInStage(it) }.forEach { it.finish() }
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/**
 * Waits until [text] shows, stepping Compose's clock and the main looper by hand: waiting for Compose to idle never
 * ends while a spinner turns (sign-in) and hung as well at the updater's progress timer.
 */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    mainClock.autoAdvance = false
    try {
        waitUntil(timeoutMillis) {
            mainClock.advanceTimeByFrame()
            ShadowLooper.idleMainLooper()
            onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
    } finally {
        mainClock.autoAdvance = true
    }
}
