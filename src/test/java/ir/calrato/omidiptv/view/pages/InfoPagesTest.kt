/*
 * Opens each information screen straight from an explicit intent, with preferences pointing at the
 * stub server and no token, and checks that given texts show. open keeps the activity's controller
 * so close can drive it through pause, stop and destroy and then run a second of the main looper's
 * queued work.
 */
package ir.calrato.omidiptv.view.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.testing.prepareApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** About, invoice, restaurant menu and pool schedule: each opens from the intent Home builds and shows its content. */
@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }
    /**
     * Null until open runs; the safe calls in close skip teardown for a test that failed before
     * building its page.
     */
    private var page: ActivityController<out Activity>? = null

    @After
    fun close() {
        page?.pause()?.stop()?.destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun open(screen: Class<out Activity>, vararg texts: String) {
        prepareApp()
        // setup runs create, start, resume and visible, so the content is composed before the text
        // checks.
        page = Robolectric.buildActivity(screen, Intent(app, screen)).setup()
        for (text in texts) compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun about() = open(AboutActivity::class.java, "Version: 1.0", "Sample Company")

    @Test
    fun invoice() = open(InvoiceActivity::class.java, app.getString(R.string.invoice_invoice), "Mr. Example (Room 224)")

    @Test
    fun restaurant() = open(RestaurantActivity::class.java, "Hamburger", "1,450,000 IRR", "Sprite")

    @Test
    fun pool() = open(PoolActivity::class.java, "Men's Sessions", "Sunday, Tuesday, Thursday", "08:00 - 23:00", "Friday", "15:00 - 23:00")
}
