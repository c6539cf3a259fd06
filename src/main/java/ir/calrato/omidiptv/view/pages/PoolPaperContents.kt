/*
 * Supplies the content lambdas for pool page papers. blankPaper emits nothing, and mensSessions
 * emits a bilingual title, a black rule, and two schedule blocks, each giving the days in English
 * and Persian followed by an hour range. The lambdas declare no layout of their own, so their Text
 * and Spacer children are placed by whatever layout invokes them. Both are vars, so code that
 * reassigns one changes what every later caller renders.
 */
package ir.calrato.omidiptv.view.pages

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable lambdas of the pool page that capture nothing and are shared as singletons.
internal object PoolPaperContents {

  /**
   * An empty body lets a caller show a paper with no children, which keeps the same composable
   * signature as the filled papers.
   */
  internal var blankPaper: @Composable () -> Unit = {}

  // Schedule of the men's sessions
  internal var mensSessions: @Composable () -> Unit = {
    Text(text = "Men's Sessions", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    Text(text = "سانس‌های آقایان", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    Spacer(Modifier.height(2.dp).border(2.dp, Color.Black).fillMaxWidth())
    Spacer(Modifier.height(20.dp))
    Text(text = "Sunday, Tuesday, Thursday", modifier = Modifier.fillMaxWidth(), fontSize = 28.sp, textAlign = TextAlign.Center)
    Text(text = "یکشنبه، سه‌شنبه، پنجشنبه", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, textAlign = TextAlign.Center)
    Text(text = "08:00 - 23:00", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, textAlign = TextAlign.Center)
    Spacer(Modifier.height(20.dp))
    Text(text = "Friday", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, textAlign = TextAlign.Center)
    Text(text = "جمعه", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, textAlign = TextAlign.Center)
    Text(text = "15:00 - 23:00", modifier = Modifier.fillMaxWidth(), fontSize = 30.sp, textAlign = TextAlign.Center)
  }

}
