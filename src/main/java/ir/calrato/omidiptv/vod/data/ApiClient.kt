/*
 * Fetches video-on-demand catalogue data from a REST server and turns the JSON replies into Video,
 * Serial, Genre, Artist and related model objects. Each public suspend method builds a path and
 * hands it to getUrl, postUrl or deleteUrl. Those wrap a Volley request in a coroutine and resume
 * with the reply object, whose "data" field the getVideo... and getSerial... parsers then read.
 * All URLs, image and file links included, are built from the serverAddress held by the single
 * shared instance, so setServerAddress has to run before any request or URL is made. Parsers throw
 * org.json exceptions when a required field is missing or has the wrong type, and those exceptions
 * reach the caller.
 */
package ir.calrato.omidiptv.vod.data

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.Response
import ir.calrato.omidiptv.data.MyJsonObjectRequest
import ir.calrato.omidiptv.vod.models.Artist
import ir.calrato.omidiptv.vod.models.Country
import ir.calrato.omidiptv.vod.models.Genre
import ir.calrato.omidiptv.vod.models.HomeItemGroup
import ir.calrato.omidiptv.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.models.Rating
import ir.calrato.omidiptv.vod.models.Role
import ir.calrato.omidiptv.vod.models.Serial
import ir.calrato.omidiptv.vod.models.Video
import ir.calrato.omidiptv.vod.models.VideoArtist
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only one instance exists, reached through INSTANCE. The private constructor keeps callers from
 * creating others, so every caller shares the same serverAddress.
 */
class ApiClient private constructor() {
    /**
     * Empty until setServerAddress is called; while empty, getBaseUrl yields just "/api/v1" with
     * no host.
     */
    private var serverAddress: String = ""

    /**
     * Takes effect for every later URL this instance builds, image URLs included, because
     * getBaseUrl reads this field on each call instead of keeping a copy.
     */
    fun setServerAddress(serverAddress: String) {
        this.serverAddress = serverAddress
    }

    private fun getBaseUrl(): String {
        return "$serverAddress/api/v1"
    }

    /**
     * Suspends the caller until Volley answers. The success listener resumes with the JSON object,
     * and the error listener resumes with the Volley error, which is then thrown from this call.
     * The access token is read from the default shared preferences on every call, so a token
     * stored after login applies to the next request with no further setup.
     */
    private suspend fun getUrl(context: Context, url: String) = suspendCoroutine<JSONObject> { cont ->
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken: String? = prefs.getString("access_token", null)

        // When no token is stored, the Authorization header is still sent, carrying only the
        // Bearer prefix.
        val accessTokenHeader = "Bearer ${accessToken ?: ""}"

        // The request queue is not created here; it is taken from the ApiClient singleton of the
        // data package.
        val queue = ir.calrato.omidiptv.data.ApiClient.INSTANCE.getRequestQueue(context)

        val jsonObjectRequest = MyJsonObjectRequest(Request.Method.GET, getBaseUrl() + url, null, mapOf("Authorization" to accessTokenHeader),
            Response.Listener<JSONObject> { response -> cont.resume(response) },
            Response.ErrorListener { error -> cont.resumeWithException(error) })
        // With Volley's cache turned off, every call goes to the server, so values such as
        // bookmark state are never answered from an earlier stored response.
        jsonObjectRequest.setShouldCache(false)
        queue.add(jsonObjectRequest)
    }
    /**
     * Same flow as getUrl but as a POST. The params map and the Authorization header are passed to
     * MyJsonObjectRequest, and the caller is resumed with the reply object or gets the error
     * thrown.
     */
    private suspend fun postUrl(context: Context, url: String, params: Map<String, String>) = suspendCoroutine<JSONObject> { cont ->
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken: String? = prefs.getString("access_token", null)

        val accessTokenHeader = "Bearer ${accessToken ?: ""}"

        val queue = ir.calrato.omidiptv.data.ApiClient.INSTANCE.getRequestQueue(context)

        val jsonObjectRequest = MyJsonObjectRequest(Request.Method.POST, getBaseUrl() + url, params, mapOf("Authorization" to accessTokenHeader),
            Response.Listener<JSONObject> { response -> cont.resume(response) },
            Response.ErrorListener { error -> cont.resumeWithException(error) })
        jsonObjectRequest.setShouldCache(false)
        queue.add(jsonObjectRequest)
    }
    /**
     * DELETE variant. params defaults to an empty map, which is what unbookmarkVideo relies on,
     * since the id travels in the path.
     */
    private suspend fun deleteUrl(context: Context, url: String, params: Map<String, String> = mapOf()) = suspendCoroutine<JSONObject> { cont ->
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken: String? = prefs.getString("access_token", null)

        val accessTokenHeader = "Bearer ${accessToken ?: ""}"

        val queue = ir.calrato.omidiptv.data.ApiClient.INSTANCE.getRequestQueue(context)

        val jsonObjectRequest = MyJsonObjectRequest(Request.Method.DELETE, getBaseUrl() + url, params, mapOf("Authorization" to accessTokenHeader),
            Response.Listener<JSONObject> { response -> cont.resume(response) },
            Response.ErrorListener { error -> cont.resumeWithException(error) })
        jsonObjectRequest.setShouldCache(false)
        queue.add(jsonObjectRequest)
    }

    /**
     * Recursively turns a JSON object into plain Kotlin maps: nested arrays become lists and
     * nested objects become maps. Any other value, including JSONObject.NULL, is kept unchanged.
     * Being member extensions, these can only be called with an ApiClient in scope.
     */
    fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith {
        when (val value = get(it)) {
            is JSONArray -> value.toList()
            is JSONObject -> value.toMap()
            else            -> value
        }
    }
    /**
     * Same recursion for arrays, with element order following the indices. Example: [1,{"a":2}]
     * becomes listOf(1, mapOf("a" to 2)).
     */
    fun JSONArray.toList(): List<Any> = (0 until length()).asSequence().map {
        when (val value = get(it)) {
            is JSONArray -> value.toList()
            is JSONObject -> value.toMap()
            else            -> value
        }
    }.toList()
    /**
     * Builds a full Video from a detail-style JSON object. Required fields are read with getLong,
     * getString and similar, which throw if the key is missing. Optional ones are checked with
     * isNull first, which is true both for an absent key and for JSON null. The Video is created
     * with placeholders and then filled with description, rating, country, genres, artists and
     * serial where the JSON has them.
     */
    fun getVideoByVideoJsonObject (videoJSONObject: JSONObject): Video {
        val id = videoJSONObject.getLong("id")
        val originalName = videoJSONObject.getString("originalName")
        val translatedName = videoJSONObject.getString("translatedName")
        val posterPath = videoJSONObject.getString("posterPath")
        // Posters are requested at width 128 and banners at width 1920. For posterPath "p.jpg" the
        // list image URL ends in "/file-manager/images?width=128&path=p.jpg".
        val listImageUrl = getImageUrl(videoJSONObject.getString("posterPath"), 128)
        val bannerPath = videoJSONObject.getString("bannerPath")
        val bannerImageUrl = getImageUrl(videoJSONObject.getString("bannerPath"), 1920)
        val imdbScore = videoJSONObject.getDouble("imdbScore")
        val productionYear = videoJSONObject.getInt("productionYear")
        var brief = ""
        // brief stays an empty string when absent, whereas season, episode and length stay null.
        if (!videoJSONObject.isNull("brief")) {
            brief = videoJSONObject.getString("brief")
        }
        // Passed to the constructor as null, then replaced below when VodCountry is present.
        val country: Country? = null
        val genres: MutableList<Genre> = emptyList<Genre>().toMutableList()
        var season: Int? = null
        if (!videoJSONObject.isNull("season")) {
            season = videoJSONObject.getInt("season")
        }
        var episode: Int? = null
        if (!videoJSONObject.isNull("episode")) {
            episode = videoJSONObject.getInt("episode")
        }
        var length: Int? = null
        if (!videoJSONObject.isNull("length")) {
            length = videoJSONObject.getInt("length")
        }
        var playUrl: String = ""
        if (!videoJSONObject.isNull("playUrl")) {
            playUrl = videoJSONObject.getString("playUrl")
        }
        var trailerPlayUrl: String? = null
        if (!videoJSONObject.isNull("trailerPlayUrl")) {
            trailerPlayUrl = videoJSONObject.getString("trailerPlayUrl")
        }

        // Positional constructor call, so the argument order must match Video's constructor
        // exactly. The nulls and the empty genre list are overwritten by the blocks below when the
        // JSON supplies those parts.
        val result =  Video(id, originalName, translatedName, null, season, episode, productionYear, brief, null, imdbScore.toFloat(), bannerPath, bannerImageUrl, posterPath, listImageUrl, length, country, null, null, null, null, genres, playUrl, trailerPlayUrl)

        // Each genre image uses width 256. An empty VodGenres array gives an empty genre list.
        if (videoJSONObject.has("VodGenres") && !videoJSONObject.isNull("VodGenres")) {
            val c = videoJSONObject.getJSONArray("VodGenres")
            val genreList = ArrayList<Genre>(c.length())
            for (i in 0 until c.length()) {
                val id = c.getJSONObject(i).getLong("id")
                val name = c.getJSONObject(i).getString("name")
                val imagePath = c.getJSONObject(i).getString("imagePath")
                val imageUrl = getImageUrl(c.getJSONObject(i).getString("imagePath"), 256)
                genreList.add(Genre(id, name, imagePath, imageUrl))
            }
            result.genres = genreList
        }
        if (!videoJSONObject.isNull("description")) {
            result.description = videoJSONObject.getString("description")
        }
        if (videoJSONObject.has("VodRating") && !videoJSONObject.isNull("VodRating")) {
            val c = videoJSONObject.getJSONObject("VodRating")
            val id = c.getLong("id")
            val name = c.getString("name")
            result.rating = Rating(id, name)
        }
        if (videoJSONObject.has("VodCountry") && !videoJSONObject.isNull("VodCountry")) {
            val c = videoJSONObject.getJSONObject("VodCountry")
            val id = c.getLong("id")
            val name = c.getString("name")
            result.country = Country(id, name)
        }
        // Each entry must hold both a VodVideoRole and a VodArtist object; if either is missing,
        // the read throws and the whole video fails to parse.
        if (videoJSONObject.has("VodVideoArtists") && !videoJSONObject.isNull("VodVideoArtists")) {
            val c = videoJSONObject.getJSONArray("VodVideoArtists")
            val artistCount = videoJSONObject.getJSONArray("VodVideoArtists").length()
            val artistList = ArrayList<VideoArtist>(artistCount)
            for (i in 0 until artistCount) {
                val role = c.getJSONObject(i).getJSONObject("VodVideoRole")
                val artist = c.getJSONObject(i).getJSONObject("VodArtist")
                val roleId = role.getLong("id")
                val roleName = role.getString("name")
                val videoRole = Role(roleId, roleName)
                val artistId = artist.getLong("id")
                val artistName = artist.getString("name")
                // birthYear is read with getInt, so a null or absent birth year throws here,
                // unlike the biography, which getArtistById treats as optional.
                val artistBirthYear = artist.getInt("birthYear")
                val artistImagePath = artist.getString("imagePath")
                val artistImageUrl = getImageUrl(artist.getString("imagePath"), 128)
                val vodArtist = Artist(artistId, artistName, artistBirthYear, artistImagePath, artistImageUrl)
                artistList.add(VideoArtist(videoRole, vodArtist))
            }
            result.artists = artistList
        }
        // The nested serial is read with the summary parser, so it carries only names and images,
        // with score 0, no genres and no episodes.
        if (videoJSONObject.has("VodSerial") && !videoJSONObject.isNull("VodSerial")) {
            val c = videoJSONObject.getJSONObject("VodSerial")
            result.serial = getSerialByProductionJsonObject(c)
        }
        return result
    }
    /**
     * Builds a summary Video from a production list item. Only the id, names and image paths are
     * read; the rest gets defaults such as year 0, score 0f, an empty brief and an empty playUrl.
     * Used wherever an item's type is not "SERIAL".
     */
    fun getVideoByProductionJsonObject (videoJSONObject: JSONObject): Video {
        val id = videoJSONObject.getLong("id")
        val originalName = videoJSONObject.getString("originalName")
        val translatedName = videoJSONObject.getString("translatedName")
        val posterPath = videoJSONObject.getString("posterPath")
        val listImageUrl = getImageUrl(videoJSONObject.getString("posterPath"), 128)
        val bannerPath = videoJSONObject.getString("bannerPath")
        val bannerImageUrl = getImageUrl(videoJSONObject.getString("bannerPath"), 1920)
        val country: Country? = null
        val genres: MutableList<Genre> = emptyList<Genre>().toMutableList()
        val playUrl: String = ""
        val trailerPlayUrl: String? = null

        return Video(id, originalName, translatedName, null, null, null, 0, "", null, 0f, bannerPath, bannerImageUrl, posterPath, listImageUrl, null, country, null, null, null, null, genres, playUrl, trailerPlayUrl)
    }

    /**
     * Builds a full Serial. It reads the same required and optional fields as
     * getVideoByVideoJsonObject, then parses each season's episodes into full Video objects.
     */
    fun getSerialBySerialJsonObject(serialJSONObject: JSONObject): Serial {
        val id = serialJSONObject.getLong("id")
        val originalName = serialJSONObject.getString("originalName")
        val translatedName = serialJSONObject.getString("translatedName")
        val posterPath = serialJSONObject.getString("posterPath")
        val listImageUrl = getImageUrl(serialJSONObject.getString("posterPath"), 128)
        val bannerPath = serialJSONObject.getString("bannerPath")
        val bannerImageUrl = getImageUrl(serialJSONObject.getString("bannerPath"), 1920)
        val imdbScore = serialJSONObject.getDouble("imdbScore")
        val country: Country? = null
        // episodeCount is required here, unlike in the summary serial parser, where it is fixed at
        // 0.
        val episodeCount = serialJSONObject.getInt("episodeCount")

        val result =  Serial(id, originalName, translatedName, null, imdbScore.toFloat(), bannerPath, bannerImageUrl, posterPath, listImageUrl, country, null, emptyList(), episodeCount)

        if (serialJSONObject.has("VodGenres") && !serialJSONObject.isNull("VodGenres")) {
            val c = serialJSONObject.getJSONArray("VodGenres")
            val genreList = ArrayList<Genre>(c.length())
            for (i in 0 until c.length()) {
                val id = c.getJSONObject(i).getLong("id")
                val name = c.getJSONObject(i).getString("name")
                val imagePath = c.getJSONObject(i).getString("imagePath")
                val imageUrl = getImageUrl(c.getJSONObject(i).getString("imagePath"), 256)
                genreList.add(Genre(id, name, imagePath, imageUrl))
            }
            result.genres = genreList
        }

        if (!serialJSONObject.isNull("description")) {
            result.description = serialJSONObject.getString("description")
        }
        if (serialJSONObject.has("VodRating") && !serialJSONObject.isNull("VodRating")) {
            val c = serialJSONObject.getJSONObject("VodRating")
            val id = c.getLong("id")
            val name = c.getString("name")
            result.rating = Rating(id, name)
        }
        if (serialJSONObject.has("VodCountry") && !serialJSONObject.isNull("VodCountry")) {
            val c = serialJSONObject.getJSONObject("VodCountry")
            val id = c.getLong("id")
            val name = c.getString("name")
            result.country = Country(id, name)
        }
        if (serialJSONObject.has("episodes") && !serialJSONObject.isNull("episodes")) {
            val c = serialJSONObject.getJSONObject("episodes")
            // Episodes are grouped by season number, which is the JSON key
            val episodes = mutableMapOf<Int, List<Video>>()
            // Example: {"1":[e1,e2],"2":[e3]} yields 1 to [e1,e2] and 2 to [e3]. A key that is not
            // a whole number makes toInt throw NumberFormatException. The map keeps seasons in the
            // order keys() returns them.
            for (key in c.keys()) {
                val seasonEpisodes = (0 until c.getJSONArray(key).length()).map { i ->
                    val item = c.getJSONArray(key).getJSONObject(i)
                    getVideoByVideoJsonObject(item)
                }
                episodes[key.toInt()] = seasonEpisodes
            }
            result.episodes = episodes
        }
        return result
    }
    /**
     * Summary counterpart for serials in production lists: score and episodeCount are set to 0,
     * and episodes to an empty list.
     */
    fun getSerialByProductionJsonObject(serialJSONObject: JSONObject): Serial {
        val id = serialJSONObject.getLong("id")
        val originalName = serialJSONObject.getString("originalName")
        val translatedName = serialJSONObject.getString("translatedName")
        val posterPath = serialJSONObject.getString("posterPath")
        val listImageUrl = getImageUrl(serialJSONObject.getString("posterPath"), 128)
        val bannerPath = serialJSONObject.getString("bannerPath")
        val bannerImageUrl = getImageUrl(serialJSONObject.getString("bannerPath"), 1920)
        val country: Country? = null

        return Serial(id, originalName, translatedName, null, 0f, bannerPath, bannerImageUrl, posterPath, listImageUrl, country, null, emptyList(), 0)
    }

    /**
     * Expects "data" to be an object whose values each hold a "genre" object and a "videos" array;
     * the keys themselves are not used. The result map is insertion-ordered, so groups come out in
     * the order the JSON keys are read. If two groups produce equal Genre keys, the later list
     * replaces the earlier one.
     */
    suspend fun getGroupedVideos(context: Context): Map<Genre, List<Video>> {
        val c = getUrl(context, "/vod/videos?grouped=true").get("data") as JSONObject
        val result = mutableMapOf<Genre, List<Video>>()
        for (key in c.keys()) {
            val genreObject = c.getJSONObject(key).getJSONObject("genre")
            val genreId = genreObject.getLong("id")
            val genreName = genreObject.getString("name")
            val imagePath = genreObject.getString("imagePath")
            val imageUrl = getImageUrl(genreObject.getString("imagePath"), 256)
            val genre = Genre(genreId, genreName, imagePath, imageUrl)

            // Each element is parsed as a full Video, so every video here must carry all required
            // fields, such as imdbScore and productionYear.
            result[genre] = (0 until c.getJSONObject(key).getJSONArray("videos").length()).map { i ->
                val item = c.getJSONObject(key).getJSONArray("videos").getJSONObject(i)
                getVideoByVideoJsonObject(item)
            }
        }

        return result
    }

    /**
     * Differs from getGroupedVideos only in adding type=MOVIE to the query.
     */
    suspend fun getGroupedMovies(context: Context): Map<Genre, List<Video>> {
        val c = getUrl(context, "/vod/videos?grouped=true&type=MOVIE").get("data") as JSONObject
        val result = mutableMapOf<Genre, List<Video>>()
        for (key in c.keys()) {
            val genreObject = c.getJSONObject(key).getJSONObject("genre")
            val genreId = genreObject.getLong("id")
            val genreName = genreObject.getString("name")
            val imagePath = genreObject.getString("imagePath")
            val imageUrl = getImageUrl(genreObject.getString("imagePath"), 256)
            val genre = Genre(genreId, genreName, imagePath, imageUrl)

            result[genre] = (0 until c.getJSONObject(key).getJSONArray("videos").length()).map { i ->
                val item = c.getJSONObject(key).getJSONArray("videos").getJSONObject(i)
                getVideoByVideoJsonObject(item)
            }
        }

        return result
    }

    /**
     * Reads an array of home sections. Each section has a title, a type and a "productions" array,
     * which is parsed with the summary parsers.
     */
    suspend fun getHomeProductions(context: Context): MutableList<HomeItemGroup> {
        val c = getUrl(context, "/vod/productions/home").get("data") as JSONArray
        val result = mutableListOf<HomeItemGroup>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            val groupProductions = mutableListOf<Production>()
            for (j in 0 until item.getJSONArray("productions").length()) {
                val item2 = item.getJSONArray("productions").get(j) as JSONObject
                // Only the exact string "SERIAL" selects the serial parser; any other type,
                // unknown ones included, is parsed as a video.
                if (item2.getString("type") == "SERIAL") {
                    groupProductions.add(getSerialByProductionJsonObject(item2))
                } else {
                    groupProductions.add(getVideoByProductionJsonObject(item2))
                }
            }

            // Example: a section with type "GENRE" and genreId 7 becomes a GENRE group with id 7.
            // Any other type becomes LATEST_PRODUCTIONS with a null id, and genreId is then never
            // read, so it may be absent.
            result.add(
                HomeItemGroup(
                    item.getString("title"),
                    groupProductions,
                    if (item.getString("type") == "GENRE") HomeItemGroupType.GENRE else HomeItemGroupType.LATEST_PRODUCTIONS,
                    if (item.getString("type") == "GENRE") item.getLong("genreId") else null
                )
            )
        }

        return result
    }

    /**
     * Same shape as the video grouping, but each group's "serials" array goes through the full
     * serial parser, so episodes are included when present.
     */
    suspend fun getGroupedSerials(context: Context): Map<Genre, List<Serial>> {
        val c = getUrl(context, "/vod/serials?grouped=true").get("data") as JSONObject
        val result = mutableMapOf<Genre, List<Serial>>()
        for (key in c.keys()) {
            val genreObject = c.getJSONObject(key).getJSONObject("genre")
            val genreId = genreObject.getLong("id")
            val genreName = genreObject.getString("name")
            val imagePath = genreObject.getString("imagePath")
            val imageUrl = getImageUrl(genreObject.getString("imagePath"), 256)
            val genre = Genre(genreId, genreName, imagePath, imageUrl)

            result[genre] = (0 until c.getJSONObject(key).getJSONArray("serials").length()).map { i ->
                val item = c.getJSONObject(key).getJSONArray("serials").getJSONObject(i)
                getSerialBySerialJsonObject(item)
            }
        }

        return result
    }

    /**
     * The genre id goes straight into the query string. "data" must be an array of full video
     * objects; an empty array gives an empty list.
     */
    suspend fun getVideosByGenre(context: Context, genreId: Long): MutableList<Video> {
        val url = "/vod/videos?genre=$genreId"
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Video>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            result.add(getVideoByVideoJsonObject(item))
        }
        return result
    }

    suspend fun getVideosBySearchPhrase(context: Context, searchPhrase: String): MutableList<Video> {
        // URLEncoder applies form encoding, so "star wars" is sent as "star+wars", and non-ASCII
        // characters become UTF-8 percent escapes.
        val url = "/vod/videos?searchPhrase=" + URLEncoder.encode(searchPhrase, "UTF-8")
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Video>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            result.add(getVideoByVideoJsonObject(item))
        }
        return result
    }

    /**
     * Each hit is routed by its "type" to a summary parser, so results hold no scores, genres or
     * play URLs.
     */
    suspend fun getProductionsBySearchPhrase(context: Context, searchPhrase: String): MutableList<Production> {
        val url = "/vod/productions/search?searchPhrase=" + URLEncoder.encode(searchPhrase, "UTF-8")
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Production>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            if (item.getString("type") == "SERIAL") {
                result.add(getSerialByProductionJsonObject(item))
            } else {
                result.add(getVideoByProductionJsonObject(item))
            }
        }
        return result
    }

    /**
     * "data" must be a single object; any other shape fails the cast with ClassCastException
     * before parsing starts.
     */
    suspend fun getVideoById(context: Context, id: Long): Video {
        val url = "/vod/videos/$id"
        val c = getUrl(context, url).get("data")
        val item: JSONObject = c as JSONObject

        return getVideoByVideoJsonObject(item)
    }
    suspend fun getSerialById(context: Context, id: Long): Serial {
        val url = "/vod/serials/$id"
        val c = getUrl(context, url).get("data")
        val item: JSONObject = c as JSONObject

        return getSerialBySerialJsonObject(item)
    }
    /**
     * Every genre image URL is built at width 256, the same width used for genres inside videos
     * and groups.
     */
    suspend fun getGenres(context: Context): MutableList<Genre> {
        val c = getUrl(context, "/vod/genres").get("data") as JSONArray
        val result = ArrayList<Genre>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            val id = item.getLong("id")
            val name = item.getString("name")
            val imagePath = item.getString("imagePath")
            val imageUrl = getImageUrl(item.getString("imagePath"), 256)
            result.add(Genre(id, name, imagePath, imageUrl))
        }

        return result
    }

    /**
     * Reads one artist. The image width of 128 matches the artist images built inside videos.
     */
    suspend fun getArtistById(context: Context, id: Long): Artist {
        val url = "/vod/artists/$id"
        val c = getUrl(context, url).get("data")
        val item: JSONObject = c as JSONObject

        val artistId = item.getLong("id")
        val name = item.getString("name")
        val birthYear = item.getInt("birthYear")
        val imagePath = item.getString("imagePath")
        val imageUrl = getImageUrl(item.getString("imagePath"),128)

        val artist = Artist(artistId, name, birthYear, imagePath, imageUrl)
        // biography is set only when present and non-null; otherwise it keeps whatever value
        // Artist gives it.
        if (!item.isNull("biography")) {
            artist.biography = item.getString("biography")
        }
        return artist
    }

    /**
     * Returns full Video objects, whereas getProductionsByArtist returns summary productions from
     * a separate path.
     */
    suspend fun getVideosByArtist(context: Context, artistId: Long): MutableList<Video> {
        val url = "/vod/artists/$artistId/videos"
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Video>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            result.add(getVideoByVideoJsonObject(item))
        }
        return result
    }

    /**
     * Serials and videos are mixed in one list, split on the "type" field as in the search and
     * home lists.
     */
    suspend fun getProductionsByArtist(context: Context, artistId: Long): MutableList<Production> {
        val url = "/vod/artists/$artistId/productions"
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Production>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            if (item.getString("type") == "SERIAL") {
                result.add(getSerialByProductionJsonObject(item))
            } else {
                result.add(getVideoByProductionJsonObject(item))
            }
        }
        return result
    }

    /**
     * Same per-item routing as getProductionsByArtist, but the items are taken from the genre's
     * productions path.
     */
    suspend fun getProductionsByGenre(context: Context, genreId: Long): MutableList<Production> {
        val url = "/vod/genres/$genreId/productions"
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Production>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            if (item.getString("type") == "SERIAL") {
                result.add(getSerialByProductionJsonObject(item))
            } else {
                result.add(getVideoByProductionJsonObject(item))
            }
        }
        return result
    }

    /**
     * The URL uses the current serverAddress. Example: width 256 and path "g/a.png" give base +
     * "/file-manager/images?width=256&path=g/a.png".
     */
    fun getImageUrl(path:String, width:Int): String {
        return getBaseUrl() + "/file-manager/images?width=$width&path=$path"
    }

    /**
     * Builds a download link from the current base URL; like image URLs, it only points at the
     * server once setServerAddress has been called.
     */
    fun getFileUrl(path: String): String {
        return getBaseUrl() + "/file-manager/files/download?filePath=$path"
    }

    /**
     * The id is sent as the VodVideoId parameter, converted to a string because the params map
     * holds only strings. The reply body is not used, but a request error is still thrown to the
     * caller.
     */
    suspend fun bookmarkVideo(context: Context, videoId: Long) {
        val url = "/users/me/vod/bookmarked-videos"
        postUrl(context, url, mapOf("VodVideoId" to videoId.toString()))
    }

    /**
     * The video id is part of the path, so deleteUrl sends its default empty params map.
     */
    suspend fun unbookmarkVideo(context: Context, videoId: Long) {
        val url = "/users/me/vod/bookmarked-videos/$videoId"
        deleteUrl(context, url)
    }

    /**
     * Each bookmarked item is parsed as a full Video. Because getUrl disables caching, a bookmark
     * just added by bookmarkVideo is not hidden by an earlier stored reply.
     */
    suspend fun getBookmarkedVideos(context: Context): MutableList<Video> {
        val url = "/users/me/vod/bookmarked-videos"
        val c = getUrl(context, url).get("data") as JSONArray
        val result = ArrayList<Video>()
        for (i in 0 until c.length()) {
            val item = c.get(i) as JSONObject
            result.add(getVideoByVideoJsonObject(item))
        }
        return result
    }

    /**
     * "data" must hold the answer; org.json's getBoolean throws if the field is missing or cannot
     * be read as a boolean.
     */
    suspend fun checkIsBookmarkedVideo(context: Context, videoId: Long): Boolean {
        val url = "/users/me/vod/bookmarked-videos/$videoId/check"
        return getUrl(context, url).getBoolean("data")
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers still get one
         * instance. ::ApiClient can reach the private constructor because the companion is inside
         * the class.
         */
        val INSTANCE: ApiClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, ::ApiClient)
    }
}
