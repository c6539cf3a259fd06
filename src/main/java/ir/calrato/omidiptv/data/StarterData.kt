/*
 * Caches startup data through the shared INSTANCE. This covers the title, sign-out options,
 * current user and activated modules from ApiClient, plus a logo and home background loaded with
 * Coil's disk and memory caching. Fields keep their empty defaults until load finishes.
 */
package ir.calrato.omidiptv.data

import android.content.Context
import android.graphics.drawable.Drawable
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import ir.calrato.omidiptv.models.User
import kotlinx.coroutines.delay
import ir.calrato.omidiptv.models.ApplicationSettings

class StarterData {
    companion object {
        val INSTANCE: StarterData by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StarterData() }
    }

    var applicationTitle: String = ""
    var logo: Drawable? = null
    var homeBg: Drawable? = null
    var modules: List<String> = emptyList()
    var user: User? = null

    var signOutWithPhrase: Boolean = false
    var signOutPhrase: String = ""

    /**
     * Awaits each call in turn. If one throws, fields already assigned, such as user, keep their
     * new values. A non-null delayMillis, e.g. 1500, keeps the caller suspended that much longer
     * after everything is stored.
     */
    suspend fun load(context: Context, delayMillis: Long? = null) {
        val applicationSettings: ApplicationSettings = ApiClient.INSTANCE.getApplicationSettings(context)
        this.user = ApiClient.INSTANCE.getCurrentUser(context)

        val logoRequest = ImageRequest.Builder(context)
            .data(applicationSettings.logoUrl)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()
        val logoResult = ImageLoader(context).execute(logoRequest)
        val homeBgRequest = ImageRequest.Builder(context)
            .data(applicationSettings.homeBackgroundImageUrl)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()
        val homeBgResult = ImageLoader(context).execute(homeBgRequest)

        applicationTitle = applicationSettings.title
        logo = logoResult.drawable
        homeBg = homeBgResult.drawable
        modules = ApiClient.INSTANCE.getActivatedModules(context)

        // Only the text "true", in any letter case, gives true, while "1" or "yes" give false.
        this.signOutWithPhrase = applicationSettings.signOutWithPhrase.toBoolean()
        this.signOutPhrase = applicationSettings.signOutPhrase

        if (delayMillis == null) {
            return
        }
        delay(delayMillis)
    }

    /**
     * Exact, case-sensitive match that returns false for any name before load fills modules.
     */
    fun hasModule(modName: String): Boolean {
        return modules.contains(modName)
    }
}
