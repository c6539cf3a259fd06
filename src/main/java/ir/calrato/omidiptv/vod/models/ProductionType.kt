/*
 * Fixed set of two kinds a Production can hold in its type field.
 */
package ir.calrato.omidiptv.vod.models

enum class ProductionType { VIDEO, SERIAL }
