/*
 * Compares the installed app version with the latest version reported by ApiClient and shows a
 * dialog with the result. The work runs in a coroutine on the main dispatcher, so the dialog is
 * built and shown directly. When the two strings match, an information dialog with only an OK
 * button appears. Otherwise a confirmation dialog lists both versions, and its Update button
 * starts UpdaterActivity with the latest version in the VERSION extra.
 */
package ir.calrato.omidiptv.view.components

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.view.pages.UpdaterActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun checkForUpdate(context: Context) {
    CoroutineScope(Dispatchers.Main).launch {
        val latestVersion = ApiClient.INSTANCE.getLatestVersion(context)
        // If the package lookup throws NameNotFoundException, the current version becomes an empty
        // string, which never equals a non-empty latest version, so the update dialog is shown.
        val currentVersion: String = try {
            val packageInfo: PackageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        val builder = AlertDialog.Builder(context)
        // This is plain string equality, so any difference takes the update branch, not only a
        // newer version: "1.10" installed against "1.2" reported still offers the update.
        if (currentVersion == latestVersion) {
            builder.setMessage(context.resources.getString(R.string.update_no_update_available))
                .setTitle(context.resources.getString(R.string.information))
                .setPositiveButton(context.resources.getString(R.string.ok)) { _, _ -> }
        } else {
            builder.setMessage(
                context.resources.getString(R.string.update_new_update_message) + "\n\n" +
                        context.resources.getString(R.string.update_current_version) + ": \u200E" + currentVersion + "\n" +
                        context.resources.getString(R.string.update_available_version) + ": \u200E" + latestVersion
            )
                .setTitle(context.resources.getString(R.string.confirmation))
                .setPositiveButton(context.resources.getString(R.string.update)) { _, _ ->
                    val intent = Intent(context, UpdaterActivity::class.java).apply {
                        putExtra("VERSION", latestVersion)
                    }
                    context.startActivity(intent)
                }
                .setNegativeButton(context.resources.getString(R.string.cancel)) { _, _ -> }
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
