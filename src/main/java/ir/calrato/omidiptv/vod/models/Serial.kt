/*
 * Describes one series for the catalogue: shared fields go up to Production with the type fixed to
 * SERIAL, and episodes are grouped by season number.
 */
package ir.calrato.omidiptv.vod.models

/**
 * episodeCount is stored apart from episodes, and episodes may be null or empty.
 */
data class Serial(
    override var id: Long,
    override var originalName: String,
    override var translatedName: String,
    var description: String? = null,
    var imdbScore: Float,
    override var bannerPath: String,
    override var bannerUrl: String,
    override var posterPath: String,
    override var posterUrl: String,
    var country: Country? = null,
    var rating: Rating? = null,
    var genres: List<Genre>,
    var episodeCount: Int,
    /**
     * <SeasonNumber, Seasons>
     */
    var episodes: Map<Int, List<Video>>? = emptyMap()
) : Production(
    id,
    ProductionType.SERIAL,
    originalName,
    translatedName,
    bannerPath,
    bannerUrl,
    posterPath,
    posterUrl
)
