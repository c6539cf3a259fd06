/*
 * Abstract base that cannot be built directly; every property is open var, so subclasses may
 * override any of them, and HomeItemGroup holds lists of it.
 */
package ir.calrato.omidiptv.vod.models

abstract class Production(
    open var id: Long,
    open var type: ProductionType,
    open var originalName: String,
    open var translatedName: String,
    open var bannerPath: String,
    open var bannerUrl: String,
    open var posterPath: String,
    open var posterUrl: String,
)
