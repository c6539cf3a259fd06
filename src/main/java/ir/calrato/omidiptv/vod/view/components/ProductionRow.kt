/*
 * Builds a titled, horizontally scrolling row of production cards for focus-driven navigation,
 * with an optional trailing "more" tile. ProductionRow picks a VideoCard or SerialCard for each
 * item and attaches a shared focus requester to the card at index 0. Each card's focus callback
 * saves the focused child on the row's requester before calling onItemFocused, so focusRestorer
 * can later return to it. MoreButton is a standalone tile that grows and shows a white border
 * while focused, and reports focus and clicks through its callbacks.
 */
package ir.calrato.omidiptv.vod.view.components

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.models.Serial
import ir.calrato.omidiptv.vod.models.Video

@Composable
fun ProductionRow(modifier: Modifier = Modifier,
                  context: Context,
                  header: String,
                  productions: List<Production>,
                  moreButton: Boolean = false,
                  onMoreButtonClick: () -> Unit = {},
                  onItemFocused: () -> Unit = {}
) {
    // Two requesters are remembered across recompositions: lazyRow sits on the LazyRow to save and
    // restore its focused child, and firstItem sits only on the card at index 0.
    val (lazyRow, firstItem) = remember { FocusRequester.createRefs() }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .focusGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = header,
            modifier = Modifier.padding(start = 8.dp, end = 0.dp, top = 0.dp, bottom = 2.dp),
            color = Color.White,
            fontSize = 30.sp
        )

        // When focus re-enters the row, focusRestorer returns to the child last saved by
        // saveFocusedChild, or to firstItem if none was saved (the default entry when the row has
        // no production to hold firstItem).
        @OptIn(ExperimentalComposeUiApi::class)
        LazyRow(modifier = Modifier
            .focusRequester(lazyRow)
            .focusRestorer { if (productions.isEmpty()) FocusRequester.Default else firstItem }) {

            // Only a Video or Serial at index 0 receives firstItem. Items of any other Production
            // type render nothing but still use up their index.
            itemsIndexed(productions) { index: Int, production: Production ->
                when (production) {

                    is Video -> VideoCard(modifier = if (index == 0) Modifier.focusRequester(firstItem) else Modifier,
                        video = production,
                        onFocus = {
                            lazyRow.saveFocusedChild()
                            onItemFocused.invoke()
                        })

                    is Serial -> SerialCard(modifier = if (index == 0) Modifier.focusRequester(firstItem) else Modifier,
                        serial = production,
                        onFocus = {
                            lazyRow.saveFocusedChild()
                            onItemFocused.invoke()
                        })
                    else -> { }
                }
            }

            // The tile is appended after every production, so it is the last focus target in the
            // row. It never holds firstItem, even when productions is empty.
            if (moreButton) {
                item {
                    MoreButton(context = context, onClick = onMoreButtonClick, onFocus = {
                        lazyRow.saveFocusedChild()
                        onItemFocused.invoke()
                    })
                }
            }
        }
    }
}

/**
 * If no requester is passed, it defaults to a new FocusRequester on each call; ProductionRow
 * passes none.
 */
@Composable
fun MoreButton(
    context: Context, requester: FocusRequester = FocusRequester(),
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {}
) {
    var isFocused by remember { mutableStateOf(false) }

    // The scale animates between 0.9 unfocused and 1.0 focused, so the 124 dp tile draws at about
    // 111.6 dp wide until it gains focus.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.0f else 0.9f, label = "")
    val cardBorderColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        label = ""
    )

    // Scale comes first in the chain, so the whole column, label included, shrinks and grows
    // together. Clicks have no ripple because indication is null.
    Column(
        modifier = Modifier
            .scale(scale)
            .focusRequester(requester)
            .onFocusChanged {
                // This callback runs on every focus change, but onFocus only runs on gaining
                // focus, which is when the row saves this tile as its focused child.
                isFocused = it.isFocused
                if (isFocused) {
                    onFocus.invoke()
                }
            }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping before background keeps the gray inside the rounded corners. The border always
        // has the same width and is only transparent when unfocused, so the tile never changes
        // size.
        Column(
            modifier = Modifier
                .size(width = 124.dp, height = 165.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray)
                .border(3.dp, cardBorderColor, RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "...",
                color = Color.White,
                fontSize = 50.sp
            )
        }
        // The label comes from the vod_more string resource, looked up through the Context that is
        // passed in.
        Text(
            text = ContextCompat.getString(context, R.string.vod_more),
            modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 4.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 12.sp
        )
    }
}
