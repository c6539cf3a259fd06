package ir.calrato.omidiptv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.followToNextActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.view.pages.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README): Robolectric is the app's host here. Starts the stub server, points the
 * `server_address` preference at it, launches SplashScreenActivity, starts each screen the app asks for, and
 * reports the screen reached, with a picture of it in target/screen.png, on a TV-shaped screen. Not part of the test
 * suite.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        prepareApp(System.getProperty("app.user")?.let { StubServer.token(it, System.getProperty("app.password", "")) })
        var activity: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        while (true) activity = followToNextActivity(5_000) ?: break
        ShadowLooper.idleMainLooper()
        println("App started against ${StubServer.address}; screen reached: ${activity.javaClass.simpleName}")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: target/screen.png")
    }
}
