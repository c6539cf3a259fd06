/*
 * Downloads an app update package through the system DownloadManager, shows its progress on a
 * Compose screen and hands the finished file to the package installer. onCreate builds the
 * download URL from the intent's VERSION extra, then a LaunchedEffect waits two seconds, deletes
 * earlier "omidiptv_" files, registers the completion receiver, enqueues the download and starts a
 * polling timer. The timer and receiver share downloadId, state, progress and message: the timer
 * writes progress and status text, while the receiver moves state from DOWNLOADING to INSTALLING
 * and calls installApk. onPause and onResume unregister and re-register the receiver, and onResume
 * closes the screen once installing has begun.
 */
package ir.calrato.omidiptv.view.pages

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import ir.calrato.omidiptv.view.theme.primaryColor
import java.io.File
import kotlinx.coroutines.delay

class UpdaterActivity : ComponentActivity() {
    private var url = ""
    /**
     * Comes from the VERSION extra; if the extra is missing, string templates render it as "null",
     * so the file becomes omidiptv_null.apk.
     */
    private var updateVersion: String? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Stays null until downloadApk returns, so the receiver ignores every broadcast until then,
     * and afterwards any broadcast for another download.
     */
    var downloadId: Long? = null
    /**
     * Fraction from 0 to 1 read by the progress bar; both this and message are Compose state, so
     * writes from the timer or receiver recompose Body.
     */
    private val progress = mutableFloatStateOf(0f)
    private val message = mutableStateOf("")
    /**
     * Moves STARTING, then DOWNLOADING in downloadApk, then INSTALLING in the receiver; the
     * DOWNLOADING check there lets installApk run only once.
     */
    private var state = UpdateState.STARTING
    private var progressTimer: CountDownTimer? = null

    /**
     * Shared by downloadApk and installApk so both use the same path; version "2.1.0" gives
     * omidiptv_2.1.0.apk, which also matches the cleanup prefix.
     */
    private fun getFileName(): String {
        return "omidiptv_${updateVersion}.apk"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateVersion = intent.getStringExtra("VERSION")
        // With version "2.1.0" this is the base URL followed by
        // /client-apps/download?type=ANDROID_TV&version=2.1.0.
        url =
            ApiClient.INSTANCE.getBaseUrl() + "/client-apps/download?type=ANDROID_TV&version=" + updateVersion


        message.value = getString(R.string.update_prepare_for_update)

        // The request is not awaited: the download below starts after its fixed delay whatever the
        // user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                Log.d("UpdaterActivity", "Request WRITE_EXTERNAL_STORAGE Permission ...")
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            } else {
                Log.d("UpdaterActivity", "Permission WRITE_EXTERNAL_STORAGE already granted ...")
            }
        }
        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
                LaunchedEffect(Unit) {
                    // Keeps the preparing message on screen for two seconds before any file work
                    // begins.
                    delay(2000)

                    // Remove previously downloaded update packages
                    File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath,
                        "calrato/updates"
                    ).listFiles()?.forEach {
                        if (it.name.startsWith("omidiptv_")) {
                            it.delete()
                            Log.d("UpdaterActivity", "Deleted File: ${it.name}")
                        }
                    }


                    // Registering before enqueueing means a completion that arrives quickly is not
                    // missed.
                    registerForDownloadComplete()
                    downloadId = downloadApk()

                    // Safe to unwrap because downloadApk has just assigned the id.
                    observeProgress(downloadId!!)
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Reacts only to the completion broadcast for this activity's own download and only while
     * still DOWNLOADING, so a repeated broadcast cannot start a second install.
     */
    private val downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId != null && downloadId == id) {
                Log.d("UpdaterActivity", "onReceive")

                if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                    Log.d("UpdaterActivity", "Download completed")
                    if (state == UpdateState.DOWNLOADING) {
                        state = UpdateState.INSTALLING
                        message.value =
                            getString(R.string.update_installing) + " ..."
                        installApk()
                    }
                }
            }
        }
    }

    /**
     * From API 26 the three-argument overload is used, with RECEIVER_EXPORTED so the broadcast
     * sent by the system download service can reach this receiver.
     */
    fun registerForDownloadComplete() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("UpdaterActivity", "registerReceiver1")
            registerReceiver(
                downloadCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                RECEIVER_EXPORTED
            )
        } else {
            Log.d("UpdaterActivity", "registerReceiver2")
            registerReceiver(
                downloadCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }


    /**
     * Sets DOWNLOADING before enqueueing so the receiver and timer see the right state; the file
     * lands in Downloads/calrato/updates, the folder the cleanup step empties.
     */
    fun downloadApk(): Long {
        state = UpdateState.DOWNLOADING
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)

        val request = DownloadManager.Request(uri)
        request.setTitle("App Update")
        request.setDescription("Downloading app update...")
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "calrato/updates/" + getFileName()
        )

        return downloadManager!!.enqueue(request)
    }

    /**
     * Polls the download every 500 ms for at most an hour (3,600,000 ms); the query filters by id,
     * so the cursor holds at most this one row.
     */
    fun observeProgress(downloadId: Long) {
        val query = DownloadManager.Query().setFilterById(downloadId)

        progressTimer = object : CountDownTimer(3600000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                downloadManager!!.query(query)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        val downloadedIndex =
                            cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                        // A missing status column counts as failed, which stops the timer on this
                        // tick.
                        val status = if (statusIndex != -1) cursor.getInt(statusIndex) else DownloadManager.STATUS_FAILED
                        val downloaded =
                            if (downloadedIndex != -1) cursor.getInt(downloadedIndex) else 0
                        val total = if (totalIndex != -1) cursor.getInt(totalIndex) else 0

                        // cancel only stops later ticks; the rest of this tick still runs, so the
                        // final progress and any failure text are written.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            cancel()
                        }

                        // Skipped while the total is zero to avoid dividing by it; 5,242,880 of
                        // 20,971,520 bytes gives 0.25 and the text "25%".
                        if (total != 0) {
                            progress.floatValue = downloaded.toFloat() / total

                            // Once INSTALLING, the percentage no longer overwrites the installing
                            // message.
                            if (state == UpdateState.DOWNLOADING)
                                message.value =
                                    getString(R.string.update_download_in_progress) + ": " + (progress.floatValue * 100).toInt() + "%"
                        }

                        // Only the text changes on failure; state stays DOWNLOADING and no retry
                        // follows.
                        if (status == DownloadManager.STATUS_FAILED) {
                            message.value = getString(R.string.error_fragment_message)
                        }
                    }
                }
            }

            override fun onFinish() {}
        }.start()
    }

    /**
     * Rebuilds the same path as downloadApk and wraps it in a content URI whose authority is the
     * package name plus ".provider", which must match a declared FileProvider or getUriForFile
     * throws.
     */
    private fun installApk() {
        val apkFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "calrato/updates/" + getFileName()
        )
        val apkUri =
            FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", apkFile)

        Log.d("UpdaterActivity", "File: $apkFile")
        Log.d("UpdaterActivity", "Uri: $apkUri")

        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK starts it as its
            // own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

            finish()
        } else {
            // Only logs; the screen stays on the installing message.
            Log.w("UpdaterActivity", "File not found")
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, for example when pausing before
     * the LaunchedEffect has run, so that exception is caught.
     */
    override fun onPause() {
        super.onPause()
        Log.d("UpdaterActivity", "onPause")
        try {
            unregisterReceiver(downloadCompleteReceiver)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("UpdaterActivity", "onResume")
        Log.d("UpdaterActivity", state.toString())
        // If the screen comes back after the installer was launched, it closes instead of staying
        // on the installing message.
        if (state == UpdateState.INSTALLING) {
            finish()
        }
        // onPause unregistered the receiver; a download still running needs it for its completion.
        if (state == UpdateState.DOWNLOADING) {
            registerForDownloadComplete()
        }
    }

    /**
     * Stops the polling timer so it no longer queries DownloadManager or writes state once the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressTimer?.cancel()
    }

    /**
     * Reads progress and message, so it redraws as the timer and receiver update them.
     */
    @Composable
    fun Body() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(primaryColor)
                .padding(40.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.Update, "",
                    modifier = Modifier.size(50.dp),
                    tint = Color.White
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    stringResource(R.string.update_updating_to_version) + " ",
                    color = Color.White,
                    fontSize = 40.sp,
                )

                // Keeps a dotted version in left-to-right order even when the surrounding layout
                // is right-to-left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        updateVersion ?: "",
                        color = Color.White,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Black
                    )
                }

            }

            Spacer(Modifier.height(60.dp))

            LinearProgressIndicator(
                progress = { progress.floatValue },
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                trackColor = Color(255, 255, 255, 50)
            )

            Spacer(Modifier.height(14.dp))

            Text(message.value, color = Color.White)
        }
    }
}
