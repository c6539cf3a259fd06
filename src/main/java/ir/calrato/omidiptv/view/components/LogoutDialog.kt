/*
 * Shows a sign-out confirmation dialog while the caller's show flag is true, and can require the
 * user to type a configured phrase first. The caller owns visibility through its MutableState,
 * while the typed text and the error flag are remembered locally. Cancel clears both local values
 * and hides the dialog. Confirm checks the text against StarterData.INSTANCE and either raises the
 * error or calls acceptCallback.
 */
package ir.calrato.omidiptv.view.components

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.StarterData

@Composable
fun LogoutDialog(context: Context, show: MutableState<Boolean>, acceptCallback: () -> Unit) {

    // Remembered state outlives a hidden dialog as long as LogoutDialog stays composed, so a typed
    // phrase would reappear on reopen unless Cancel resets it.
    val txtSignOutPhrase = remember { mutableStateOf(TextFieldValue("")) }
    // Set only by a failed confirm and cleared at the start of every confirm or cancel, so the
    // message reflects the latest attempt.
    val showSignOutPhraseError = remember { mutableStateOf(false) }

    // Nothing is drawn while the flag is false, but the remembered values above are kept.
    if(show.value) {
        // The empty dismiss handler means taps outside or back presses do not close the dialog;
        // only the two buttons change state.
        MyAlertDialog(
            dialogTitle = { Text(stringResource(R.string.logout_sign_out_question)) },
            dialogInputs = {
                Text(stringResource(R.string.logout_sign_out_question))
                Spacer(modifier = Modifier.size(8.dp))
                if (StarterData.INSTANCE.signOutWithPhrase) {
                    // The value is rebuilt with the selection at the text's length, so the cursor
                    // is pinned to the end after each keystroke.
                    OutlinedTextField(
                        value = TextFieldValue(
                            text = txtSignOutPhrase.value.text,
                            selection = TextRange(txtSignOutPhrase.value.text.length)
                        ),
                        onValueChange = { txtSignOutPhrase.value = it },
                        modifier = Modifier
                            .fillMaxWidth(),
                        label = { Text(text = stringResource(R.string.logout_sign_out_phrase)) },
                        maxLines = 1,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        )
                    )
                    // The red hint appears only inside the phrase branch, so it cannot show when
                    // no phrase is required.
                    if (showSignOutPhraseError.value) {
                        Text(
                            text = stringResource(R.string.logout_sign_out_phrase_error),
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Red,
                            fontSize = 12.sp
                        )
                    }
                }
            },
            dialogButtonCancel = {
                Button(
                    onClick = {
                        txtSignOutPhrase.value = TextFieldValue("")
                        showSignOutPhraseError.value = false
                        show.value = false
                    },
                    content = { Text(stringResource(R.string.no)) }
                )
            },
            dialogButtonSubmit = {
                Button(
                    onClick = {
                        showSignOutPhraseError.value = false
                        // When a sign-out phrase is required, the typed text must match it exactly
                        if (StarterData.INSTANCE.signOutWithPhrase && txtSignOutPhrase.value.text != StarterData.INSTANCE.signOutPhrase) {
                            // A wrong phrase keeps the dialog open.
                            showSignOutPhraseError.value = true
                        } else {
                            // On success the dialog does not change show or clear the typed text,
                            // so closing it is left to the callback.
                            acceptCallback()
                        }
                    },
                    content = { Text(stringResource(R.string.yes)) }

                )
            },
            onDismissRequest = {},
        )
    }
}
