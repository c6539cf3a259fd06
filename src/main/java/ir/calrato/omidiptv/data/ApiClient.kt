/*
 * ApiClient is a single shared object, reached through INSTANCE, that calls a configurable server
 * and turns its JSON replies into the app's models. getUrl and postUrl wrap Volley's callbacks in
 * suspendCoroutine, so callers simply suspend until the reply or the error arrives. Each request
 * sends the access token stored in default shared preferences as a bearer header. The public
 * fetchers call those two helpers and parse the body into channels, groups, settings, users and
 * versions. Every URL starts from serverAddress, so setServerAddress must run before any request,
 * and the channel list stays cached in the instance between calls.
 */
package ir.calrato.omidiptv.data

import android.content.Context

import androidx.preference.PreferenceManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.errors.ValidationError
import ir.calrato.omidiptv.models.ApplicationSettings
import ir.calrato.omidiptv.models.IPTVChannel
import ir.calrato.omidiptv.models.IPTVChannelGroup
import ir.calrato.omidiptv.models.User

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.json.JSONArray
import org.json.JSONObject

class ApiClient private constructor() {

    /**
     * Set through setServerAddress; every request URL begins with this value.
     */
    private var serverAddress: String = ""

    fun setServerAddress(serverAddress: String) {
        this.serverAddress = serverAddress
    }

    fun getBaseUrl(): String {
        // For a server address X, this returns X/api/v1, and getUrl or postUrl then appends a path
        // such as /ping.
        return "$serverAddress/api/v1"
    }

    private var requestQueue: RequestQueue? = null

    /** One request queue, with its dispatcher threads, for every request of the app. */
    @Synchronized
    internal fun getRequestQueue(context: Context): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

    companion object {
        /**
         * SYNCHRONIZED lazy init means threads that first touch INSTANCE at the same time still
         * share one ApiClient.
         */
        val INSTANCE: ApiClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClient()
        }
    }

    /**
     * Suspends until Volley answers: success resumes with the parsed JSON object, and any error is
     * rethrown in the caller's coroutine.
     */
    private suspend fun getUrl(context: Context, url: String): JSONObject = suspendCoroutine { cont ->
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken = sharedPreferences.getString("access_token", null)
        // With no stored token, the header is still sent, as "Bearer" followed by nothing.
        val bearerToken = if (accessToken != null) "Bearer $accessToken" else "Bearer "
        val queue = getRequestQueue(context)
        val req = MyJsonObjectRequest(Request.Method.GET, getBaseUrl() + url, null, mapOf(
            "Authorization" to bearerToken
        ), { cont.resume(it) }, { error ->
            cont.resumeWithException(error)
        })
        // Caching is off, so repeated calls such as pingServer always reach the server instead of
        // replaying an earlier reply.
        req.setShouldCache(false)
        queue.add(req)
    }

    /**
     * Works like getUrl but sends params with the POST and turns a 422 reply into a
     * ValidationError.
     */
    private suspend fun postUrl(context: Context, url: String, params: Map<String, String>): JSONObject = suspendCoroutine { cont ->
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken = sharedPreferences.getString("access_token", null)
        val bearerToken = if (accessToken != null) "Bearer $accessToken" else "Bearer "
        val queue = getRequestQueue(context)
        val req = MyJsonObjectRequest(Request.Method.POST, getBaseUrl() + url, params, mapOf(
            "Authorization" to bearerToken
        ), { cont.resume(it) }, { error ->
            // 422 responses carry validation details in the body
            if (error?.networkResponse != null && error.networkResponse.statusCode == 422) {
                // The raw body is passed on as text so the caller can read the server's validation
                // details.
                val jsonStr = String(error.networkResponse.data, Charsets.UTF_8)
                cont.resumeWithException(ValidationError(jsonStr))
            } else {
                cont.resumeWithException(error)
            }
        })
        req.setShouldCache(false)
        queue.add(req)
    }

    /**
     * Recurses so nested arrays become lists and nested objects become maps, while other values,
     * including JSONObject.NULL, are kept unchanged.
     */
    fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith {
        when (val value = get(it))
        {
            is JSONArray    -> value.toList()
            is JSONObject   -> value.toMap()
            else            -> value
        }
    }

    fun JSONArray.toList(): List<Any> = (0 until length()).map {
        when (val value = get(it))
        {
            is JSONArray    -> value.toList()
            is JSONObject   -> value.toMap()
            else            -> value
        }
    }

    private var _allIPTVChannels: List<IPTVChannel> = emptyList()
    /**
     * An empty cache always triggers a fetch, so a server that returns zero channels is asked
     * again on every call.
     */
    suspend fun getAllIPTVChannels(context: Context, forceFetch: Boolean = false): List<IPTVChannel> {
        // Cached channels are reused unless a refetch is forced
        if (!forceFetch && _allIPTVChannels.isNotEmpty()) return _allIPTVChannels
        val res = getUrl(context, "/users/me/iptv-channels?perPage=-1")
        val data = res["data"] as JSONArray
        _allIPTVChannels = (0 until data.length()).map {
            val item = data.getJSONObject(it)

            val channel = IPTVChannel()
            channel.id = item.getLong("id")
            channel.title = item.getString("title")
            // A null logoUrl becomes an empty string rather than an error.
            channel.cardImageUrl = if (!item.isNull("logoUrl")) item.getString("logoUrl") else ""
            channel.backgroundImageUrl = ""
            channel.videoUrl = item.getString("url")
            channel.number = item.getInt("number")

            val groups = item.getJSONArray("IptvChannelGroups")
            channel.groups = (0 until groups.length()).map {
                val group = groups.getJSONObject(it)
                IPTVChannelGroup(group.getLong("id"), group.getString("name"))
            }

            channel
        }
        return _allIPTVChannels
    }

    /**
     * Keys are group names and keep insertion order: the all-channels entry first if requested,
     * then groups as first met, then ungrouped last. Example: A in news and sports, B in news, and
     * C with no groups give {news:[A,B], sports:[A], ungrouped:[C]}.
     */
    fun groupIPTVChannels(context: Context, iptvChannels: List<IPTVChannel>, withAllGroup: Boolean = false): Map<String, List<IPTVChannel>> {

        val grouped = mutableMapOf<String, MutableList<IPTVChannel>>()

        if (withAllGroup) {
            val allChannelsGroupName = context.getString(R.string.iptv_all_channels)
            // The all-channels entry gets its own copy of the input list, so later additions never
            // change the caller's list.
            grouped[allChannelsGroupName] = iptvChannels.toMutableList()
        }

        val ungroupedChannels: MutableList<IPTVChannel> = mutableListOf()

        iptvChannels.forEach { channel ->
            if (channel.groups.isNullOrEmpty()) {
                ungroupedChannels.add(channel)
                return@forEach
            }
            channel.groups.forEach { group ->
                if (!grouped.containsKey(group.name)) {
                    grouped[group.name] = mutableListOf()
                }
                grouped[group.name]!!.add(channel)
            }
        }

        if (ungroupedChannels.isNotEmpty()) {
            val ungroupedChannelsGroupName = context.getString(R.string.iptv_ungrouped_channels)
            // A real group whose name equals this string is replaced by the ungrouped list.
            grouped[ungroupedChannelsGroupName] = ungroupedChannels
        }
        return grouped
    }

    suspend fun getGroupedIPTVChannels(context: Context, withAllGroup: Boolean = false, forceFetch: Boolean = false): Map<String, List<IPTVChannel>> {
        val iptvChannels = getAllIPTVChannels(context, forceFetch)
        return groupIPTVChannels(context, iptvChannels, withAllGroup = withAllGroup)
    }

    /**
     * Each field is cast to String, so a missing key or a null value makes this call throw.
     */
    suspend fun getApplicationSettings(context: Context): ApplicationSettings {
        val res = getUrl(context, "/app/settings")
        val data = res["data"] as JSONObject
        val applicationSettings = ApplicationSettings(
            title = data["application_title"] as String,
            logoUrl = data["application_logo_url"] as String,
            homeBackgroundImageUrl = data["application_home_background_image_url"] as String,
            signOutWithPhrase = data["sign_out_with_phrase"] as String,
            signOutPhrase = data["sign_out_phrase"] as String,
        )
        return applicationSettings
    }

    suspend fun pingServer(context: Context): Boolean {
        // Any failure, network or parsing, yields false; the result is true only when the message
        // is exactly "pong".
        return try {
            val res = getUrl(context, "/ping")
            res["message"] as String == "pong"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Errors are swallowed, so an empty result can mean either no active modules or a failed
     * request.
     */
    suspend fun getActivatedModules(context: Context): List<String> {
        try {
            val res = getUrl(context, "/modules/activated-list")
            val data = res["data"] as JSONArray
            return data.toList() as List<String>
        }
        catch (ex: Exception) {}

        return emptyList()
    }

    /**
     * Returns the token without storing it; a 422 reply reaches the caller as the ValidationError
     * built in postUrl.
     */
    suspend fun getAccessToken(context: Context, username: String, password: String): String {
        val params = mapOf(
            "username" to username,
            "password" to password,
        )
        val res = postUrl(context, "/access-token", params)
        val accessToken = res["token"] as String
        return accessToken
    }

    suspend fun getCurrentUser(context: Context): User {
        val userJSONObject = getUrl(context, "/users/me")

        val user = User()
        // The id must parse as an Int before it is widened; org.json parses a number beyond Int
        // range as a Long, and this cast would then throw.
        user.id = (userJSONObject["id"] as Int).toLong()
        user.type = userJSONObject["type"] as String
        user.name = userJSONObject["name"] as String
        user.username = userJSONObject["username"] as String
        // A null email or phone becomes an empty string.
        user.email = if (!userJSONObject.isNull("email")) userJSONObject["email"] as String else ""
        user.phone = if (!userJSONObject.isNull("phone")) userJSONObject["phone"] as String else ""
        return user
    }

    suspend fun getLatestVersion(context: Context): String {
        val res = getUrl(context, "/client-apps/latest-version/ANDROID_TV")
        // The version is read from the nested data object as a plain string.
        val version = res.getJSONObject("data").get("version") as String
        return version
    }
}
