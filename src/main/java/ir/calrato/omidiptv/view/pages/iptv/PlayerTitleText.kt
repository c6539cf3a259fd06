/*
 * Shows the given title as white 28sp text with no extra layout modifier.
 */
package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun PlayerTitleText(title: String) {
    Text(
        text = title,
        modifier = Modifier,
        color = Color.White,
        fontSize = 28.sp
    )
}
