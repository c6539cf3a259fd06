/*
 * Publishes a preview channel on the Android TV home screen and fills it with preview programs for
 * the IPTV channels fetched through ApiClient. The channel's row id lives in channelId, which
 * starts null. The first refresh inserts the channel, stores its logo and asks the system to make
 * it browsable. Later refreshes on the same instance rewrite its details and logo. Every refresh
 * then starts a background coroutine that inserts the programs, all of which need channelId to be
 * set beforehand.
 */
package ir.calrato.omidiptv.services

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat

import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.view.pages.SplashScreenActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IptvRecommendationChannelService(val context: Context) {
    /**
     * Row id returned by the TV provider on insert and set only by createChannel, so the update,
     * logo and program paths rely on it being non-null.
     */
    private var channelId: Long? = null

    private fun createChannel() {
        val builder = Channel.Builder()
        // Opening the channel launches SplashScreenActivity through an intent serialized into an
        // intent: URI string.
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
            .setDisplayName("Omid IPTV")
            .setDescription("Recent viewed IPTV channels of Omid IPTV.")
            .setAppLinkIntentUri(Uri.parse(Intent(context, SplashScreenActivity::class.java).toUri(Intent.URI_INTENT_SCHEME)))

        val channelUrl = context.contentResolver.insert(
            TvContractCompat.Channels.CONTENT_URI,
            builder.build().toContentValues()
        )
        // The inserted row's URI ends with its id, and parseId reads it, so a URI ending in /42
        // gives 42.
        channelId = ContentUris.parseId(channelUrl!!)

        Log.d("IPTV_Rcmnd_Service", "Channel ID: $channelId")

        // Set the channel icon
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.logo80
        )
        ChannelLogoUtils.storeChannelLogo(context, channelId!!, bitmap)

        // Ask the system to show the channel on the home screen
        TvContractCompat.requestChannelBrowsable(context, channelId!!)
    }

    private fun deleteChannel() {
        val channelId: Long = this.channelId!!

        val contentResolver = context.contentResolver
        val channelUri = TvContractCompat.buildChannelUri(channelId)

        contentResolver.delete(channelUri, null, null)
    }

    private fun updateChannel() {
        // The null check makes this a no-op when no channel exists yet, although refresh only
        // calls it after a channel was created.
        if (channelId != null) {
            // Update the channel details if the channelId exists
            val builder = Channel.Builder()
            builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName("Omid IPTV Channels")
                .setDescription("Recent viewed IPTV channels of Omid IPTV.")
                .setAppLinkIntentUri(Uri.parse(Intent(context, SplashScreenActivity::class.java).toUri(Intent.URI_INTENT_SCHEME)))

            val channelUri = TvContractCompat.buildChannelUri(channelId!!)
            val updatedValues = builder.build().toContentValues()

            // Perform the update operation
            context.contentResolver.update(channelUri, updatedValues, null, null)
        }
    }


    private fun updateChannelLogo() {
        // Update the channel icon
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.logo80
        )
        ChannelLogoUtils.storeChannelLogo(context, channelId!!, bitmap)
    }

    private fun addProgram(id: String, title: String, groupTitle: String, videoUrl: String) {
        val builder = PreviewProgram.Builder()
        builder.setChannelId(channelId!!)
            .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL)
            .setTitle(title)
            .setDescription("Description")
            .setIntentUri(Uri.parse("tvrecommendation://app/iptv/groups/${Uri.encode(groupTitle)}/channels/${id}"))
            .setInternalProviderId("${id}")
            .setLive(true)

        val programUrl = context.contentResolver.insert(
            TvContractCompat.PreviewPrograms.CONTENT_URI,
            builder.build().toContentValues()
        )
        val programId = ContentUris.parseId(programUrl!!)
        Log.d("IPTV_Rcmnd_Service", "Program ID: $programId")
    }

    private fun addPrograms() {
        // Runs on Dispatchers.IO, so refresh returns before any program is inserted, and channelId
        // is read only as each program is built.
        CoroutineScope(Dispatchers.IO).launch {
            val iptvChannelGroups = ApiClient.INSTANCE.getGroupedIPTVChannels(context)
            for (iptvChannelGroup in iptvChannelGroups.entries) {
                for (channel in iptvChannelGroup.value) {
                    addProgram(channel.id.toString(), channel.title!!, iptvChannelGroup.key, channel.videoUrl!!)
                }
            }
        }
    }

    fun refresh() {
        if (channelId == null) {
            createChannel()
        } else {
            updateChannel()
            updateChannelLogo()
        }
        // Programs are added after the channel branch so that channelId is already set when the
        // coroutine starts.
        addPrograms()
    }


}
