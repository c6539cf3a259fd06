package ir.calrato.omidiptv.models

/**
 * Filled field by field by ApiClient; a new one is an empty placeholder channel.
 */
class IPTVChannel {
    var id: Long = 0
    var title: String? = null
    var cardImageUrl: String? = null
    var backgroundImageUrl: String? = null
    var videoUrl: String? = null
    var number: Int = 0
    var groups: List<IPTVChannelGroup> = emptyList()
}
