/*
 * Supplies the row content for a watch button: a 24dp rounded play icon followed by the localized
 * watch label. It is held as a composable lambda so a button's content slot can take it directly.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.R

object VideoPageWatchButtonContent {
  internal val content: @Composable (RowScope.() -> Unit) =
      {
        Icon(
            Icons.Rounded.PlayArrow,
            "",
            modifier = Modifier.size(24.dp),
        )
        Text(stringResource(R.string.vod_watch))
      }
}
