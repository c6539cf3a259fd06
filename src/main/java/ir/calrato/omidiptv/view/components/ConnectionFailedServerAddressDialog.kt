/*
 * Shows a dialog after a failed server connection that lets the user edit and save the server
 * address. The address is read from the default shared preferences, held in remembered state while
 * the user types, and written back under the same key either by the keyboard's Done action or by
 * the OK button; both paths then call onDone. The field takes focus when the dialog opens, and
 * D-pad up/down keys move focus away from it.
 */
package ir.calrato.omidiptv.view.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.R

@Composable
fun ConnectionFailedServerAddressDialog(
    onDone: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the same requester instance is attached to the field and used by the focus
    // effect across recompositions.
    val focusRequester = remember { FocusRequester() }
    val serverAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(
        "server_address",
        "http://your_domain:8080"
    )
    var txtServerAddress by remember {
        mutableStateOf(
            TextFieldValue(
                serverAddress!!
            )
        )
    }

    // The dismiss handler and the cancel slot are both empty, so the two save paths are the only
    // ones that call onDone.
    MyAlertDialog(
        onDismissRequest = {},
        dialogTitle = { },
        dialogInputs = {
            val focusManager = LocalFocusManager.current
            Text("Connection to the server failed. Please check your connection and try again.")
            Spacer(modifier = Modifier.size(8.dp))
            OutlinedTextField(
                value = TextFieldValue(
                    txtServerAddress.text,
                    selection = TextRange(txtServerAddress.text.length)
                ),
                onValueChange = { txtServerAddress = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester = focusRequester)
                    // Move focus with the D-pad up/down keys
                    .onKeyEvent {
                        // Only key releases move focus. Key-down events fall through to the final
                        // false.
                        if (it.type == KeyEventType.KeyUp) {
                            if (it.key == Key.DirectionDown) {
                                focusManager.moveFocus(FocusDirection.Down)
                                // Returning true marks the event as consumed once focus has moved.
                                true
                            } else if (it.key == Key.DirectionUp) {
                                focusManager.moveFocus(FocusDirection.Up)
                                true
                            } else {
                                // All other keys, including text keys, return false and are left
                                // to the field.
                                false
                            }
                        } else false
                    },
                label = { Text("Server Address") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("server_address", txtServerAddress.text).apply()
                        onDone()
                    }),
                singleLine = true,
                maxLines = 1
            )
            // Runs once, after the dialog's first composition has attached the requester to the
            // field, so the field gets focus as soon as the dialog opens. Requesting focus before
            // that attachment throws, so it runs inside the dialog's content, not beside it.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }

        },
        dialogButtonCancel = {
        },
        dialogButtonSubmit = {
            Button(onClick = {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("server_address", txtServerAddress.text).apply()
                onDone()
            }) { Text(stringResource(R.string.ok)) }
        }

    )

}
