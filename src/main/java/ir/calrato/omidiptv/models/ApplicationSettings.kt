package ir.calrato.omidiptv.models

/**
 * The server's app settings as ApiClient reads them. The sign-out flag stays the server's string;
 * StarterData turns it into a Boolean.
 */
data class ApplicationSettings(
    val title: String,
    val logoUrl: String,
    val homeBackgroundImageUrl: String,
    val signOutWithPhrase: String,
    val signOutPhrase: String,
)
