/*
 * Callback for a text field's value changes: each edit replaces the shared search phrase, text and
 * selection together.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SearchPhraseChange(
    private val searchPhrase: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        searchPhrase.value = it
    }
}
