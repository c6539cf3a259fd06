/*
 * Holds the row contents for the player's seek buttons, each a single Replay30 or Forward30
 * rounded icon with an empty content description.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward30
import androidx.compose.material.icons.rounded.Replay30
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object VideoPlayerSeekButtonContents {
  internal val seekBack: @Composable (RowScope.() -> Unit) =
      {
        Icon(
            Icons.Rounded.Replay30,
            "",
        )
      }

  /**
   * Has the same RowScope shape as seekBack, so both buttons take their content the same way.
   */
  internal val seekForward: @Composable (RowScope.() -> Unit) =
      {
        Icon(
            Icons.Rounded.Forward30,
            "",
        )
      }
}
