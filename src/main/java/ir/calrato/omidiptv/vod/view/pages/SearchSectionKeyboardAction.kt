/*
 * Keyboard action for the search field that runs VodHome.searchSection on every press. The result
 * list, the not-found flag and the phrase are passed as state holders rather than values, so the
 * search works on the live state of the screen.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.TextFieldValue
import ir.calrato.omidiptv.vod.models.Production

internal class SearchSectionKeyboardAction(
    private val productions: SnapshotStateList<Production>,
    private val isNotFoundData: MutableState<Boolean>,
    private val searchPhrase: MutableState<TextFieldValue>,
    private val context: Context,
    private val focusManager: FocusManager,
) : (KeyboardActionScope) -> Unit {
    /**
     * The search runs the same way whatever the scope it receives.
     */
    override fun invoke(scope: KeyboardActionScope) {
        VodHome.searchSection(
            list = productions,
            isEmpty = isNotFoundData,
            searchPhrase = searchPhrase,
            context = context,
            focusManager = focusManager,
        )
    }
}
