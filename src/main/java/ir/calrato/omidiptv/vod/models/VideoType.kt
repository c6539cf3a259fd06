/*
 * Lists two video kinds, MOVIE and SERIAL_EPISODE, carrying no extra data.
 */
package ir.calrato.omidiptv.vod.models

enum class VideoType {
  MOVIE,
  SERIAL_EPISODE
}
