/*
 * Tests the in-app updater: it asks DownloadManager for the new APK from the stub server, shows
 * progress, and on completion opens the installer through the app's FileProvider. Robolectric's
 * DownloadManager only records requests, so the test plays the download itself: it copies the
 * file, sets the request's sizes and status, runs the main looper so the updater's progress timer
 * reads them, and sends the completion broadcast. HostDownloadManager replaces the shadow for the
 * whole class.
 */
package ir.calrato.omidiptv.view.pages

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.testing.StubServer
import ir.calrato.omidiptv.testing.closeActivities
import ir.calrato.omidiptv.testing.nextStartedActivity
import ir.calrato.omidiptv.testing.prepareApp
import ir.calrato.omidiptv.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/** The host's DownloadManager: Robolectric's, whose cursor also reads the byte counts as ints, as the system's does. */
@Implements(DownloadManager::class)
class HostDownloadManager : ShadowDownloadManager() {
    @Implementation
    override fun query(query: DownloadManager.Query?): Cursor = object : CursorWrapper(super.query(query)) {
        // Status is read as it is; every other column goes through getLong and toInt, so a size of
        // 3,000,000 reads as 3,000,000, while a count over 2,147,483,647 keeps only its low 32
        // bits.
        override fun getInt(columnIndex: Int) =
            if (columnIndex == getColumnIndex(DownloadManager.COLUMN_STATUS)) super.getInt(columnIndex) else getLong(columnIndex).toInt()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostDownloadManager::class])
class UpdaterActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @After
    fun close() = closeActivities()

    /**
     * Set by startDownload; the tests read downloadId and isFinishing from it.
     */
    private lateinit var updater: ActivityController<UpdaterActivity>

    /** Opens the updater as the update dialog does, and answers for the download it asks for. */
    private fun startDownload(): ShadowDownloadManager.ShadowRequest {
        prepareApp(StubServer.token())
        ApiClient.INSTANCE.setServerAddress(StubServer.address)
        // Robolectric keeps public folders apart from the storage root that its FileProvider serves; a device doesn't.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // VERSION names both the request's version parameter and the APK file, checked in the
        // first test.
        updater = Robolectric.buildActivity(UpdaterActivity::class.java, Intent(app, UpdaterActivity::class.java).putExtra("VERSION", "1.0"))
            .setup()
        // downloadId is set once the updater has enqueued its request; until then there is no
        // request to answer.
        compose.waitUntil(10_000) { updater.get().downloadId != null }
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The inner shadowOf gives the DownloadManager's shadow, getRequest the request for this
        // id, and the outer shadowOf its recorded fields, which the tests then change.
        return shadowOf(shadowOf(downloads).getRequest(updater.get().downloadId!!))
    }

    @Test
    fun downloadsTheUpdateWithProgressThenOpensTheInstaller() {
        val request = startDownload()
        // The URL carries the platform type and the version from the extra.
        assertEquals("${StubServer.address}/api/v1/client-apps/download?type=ANDROID_TV&version=1.0", request.uri.toString())
        // The APK goes to calrato/updates under the public Downloads folder, named by its version.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "calrato/updates/omidiptv_1.0.apk")
        assertEquals(apk.absolutePath, request.destination.path)

        // The DownloadManager's part: fetch the file, report progress, then completion.
        apk.parentFile!!.mkdirs()
        // Copies the stub's bytes, so the file exists where the installer URI will point and its
        // length gives real sizes.
        URL(request.uri.toString()).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } }
        request.totalSize = apk.length()
        // Half of the length, so the updater must show 50%: 1,000,000 of 2,000,000 bytes gives 50.
        request.bytesSoFar = apk.length() / 2
        request.status = DownloadManager.STATUS_RUNNING
        // Advances the main looper's clock by 600 ms, so timed progress polls falling in that span
        // run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        compose.waitForText(app.getString(R.string.update_download_in_progress) + ": 50%")
        // The guest leaves for a moment (a permission dialog) while it downloads.
        updater.pause().resume()

        request.bytesSoFar = apk.length()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // Completion is announced by the broadcast carrying this download's id, with status and
        // size already set to finished.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, updater.get().downloadId!!))
        ShadowLooper.idleMainLooper()
        val install = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI of the app's provider authority, not a file path.
        assertEquals("ir.calrato.omidiptv.provider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("/omidiptv_1.0.apk"))
        // The updater finishes once the installer is started.
        assertTrue(updater.get().isFinishing)
    }

    @Test
    fun failedDownloadShowsAnError() {
        val request = startDownload()
        // No sizes are set; the failure is read from the status alone on the next poll.
        request.status = DownloadManager.STATUS_FAILED
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        compose.waitForText(app.getString(R.string.error_fragment_message))
    }
}
