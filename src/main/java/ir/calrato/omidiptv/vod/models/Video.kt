/*
 * Holds one video's catalogue data, with optional serial, season and episode fields, and passes
 * its id, names and image fields to Production with type VIDEO.
 */
package ir.calrato.omidiptv.vod.models

/**
 * Only id and most nullable fields have defaults; trailerPlayUrl has none, so it must still be
 * passed, even as null.
 */
data class Video(
  override var id: Long = 0,
  override var originalName: String,
  override var translatedName: String,
  var serial: Serial? = null,
  var season: Int? = null,
  var episode: Int? = null,
  var productionYear: Int,
  var brief: String,
  var description: String? = null,
  var imdbScore: Float,
  override var bannerPath: String,
  override var bannerUrl: String,
  override var posterPath: String,
  override var posterUrl: String,
  var length: Int? = null,
  var country: Country? = null,
  var rating: Rating? = null,
  var artists: List<VideoArtist>? = null,
  var subtitles: List<Subtitle>? = null,
  var audios: List<Audio>? = null,
  var genres: List<Genre>,
  var playUrl: String,
  var trailerPlayUrl: String?,
) : Production(
  id,
  ProductionType.VIDEO,
  originalName,
  translatedName,
  bannerPath,
  bannerUrl,
  posterPath,
  posterUrl,
)
