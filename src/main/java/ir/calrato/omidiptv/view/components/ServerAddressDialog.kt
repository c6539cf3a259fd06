/*
 * Shows a dialog for editing the server address, which is kept in the default shared preferences
 * under "server_address" and saved only once the API client can reach it. The composable keeps the
 * typed text and an error flag in remembered state. It is driven by the caller's show flag, which
 * it sets to false to close itself. Submitting passes both flags, the text and the context to
 * checkConnectionAndSaveAddress, which points ApiClient.INSTANCE at the text, pings it on an IO
 * coroutine, then either saves and closes or raises the error flag.
 */
package ir.calrato.omidiptv.view.components

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The caller owns show: the dialog renders only while it is true and closes by writing false, so
 * reopening is up to the caller.
 */
@Composable
fun ServerAddressDialog(context: Context, show: MutableState<Boolean>) {

    // Read on every recomposition, but it seeds txt only on first composition; the literal is the
    // fallback when nothing is saved yet.
    var serverAddress =
        PreferenceManager.getDefaultSharedPreferences(context).getString("server_address", "http://your_domain:8080")

    // Holds the edited text across recompositions; cancel resets it to the saved value.
    val txt = remember { mutableStateOf(TextFieldValue(serverAddress!!)) }

    // Raised by a failed or throwing ping and cleared by cancel or a successful save; while true a
    // red message sits under the field.
    val showConnectionErrorMessage = remember { mutableStateOf(false) }

    if (show.value) {
        // Attached to the text field so the LaunchedEffect below can focus it.
        val requester = FocusRequester()

        // Cancel rereads the saved address and pushes it into both the field and ApiClient,
        // undoing any address a failed submit left in the client; OK hands off to
        // checkConnectionAndSaveAddress, which decides whether the dialog closes.
        MyAlertDialog(
            dialogTitle = {
                Text(text = stringResource(R.string.login_change_server_address))
            },
            dialogInputs = {

                val focusManager = LocalFocusManager.current

                Spacer(modifier = Modifier.size(8.dp))

                // Keep the cursor at the end of the address
                val text = TextFieldValue(
                    text = txt.value.text,
                    selection = TextRange(index = txt.value.text.length)
                )

                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        txt.value = it
                    },
                    label = { Text(text = stringResource(R.string.server_address_dialog_server_address)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                    textStyle = TextStyle(fontSize = 16.sp, textDirection = TextDirection.Ltr),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(requester)
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.type == KeyEventType.KeyUp) {
                                // Only key-up events of the Up and Down arrows are consumed,
                                // moving focus out of the single-line field; every other key, and
                                // every key-down, returns false so typing still reaches the field.
                                if (keyEvent.key == Key.DirectionDown) {
                                    focusManager.moveFocus(FocusDirection.Down)
                                    true
                                } else if (keyEvent.key == Key.DirectionUp) {
                                    focusManager.moveFocus(FocusDirection.Up)
                                    true
                                } else {
                                    false
                                }
                            } else {
                                false
                            }
                        },
                )

                if (showConnectionErrorMessage.value) {
                    Text(
                        text = stringResource(id = R.string.server_address_dialog_errors_connection),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.Red,
                        fontSize = 12.sp
                    )
                }

                // This runs each time the dialog's content enters composition, so every opening
                // puts focus on the address field.
                LaunchedEffect(key1 = Unit, block = {
                    requester.requestFocus()
                })
            },
            dialogButtonCancel = {

                OutlinedButton(onClick = {
                    serverAddress =
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("server_address", "http://your_domain:8080")
                    txt.value = TextFieldValue(serverAddress!!)
                    ApiClient.INSTANCE.setServerAddress(serverAddress!!)
                    showConnectionErrorMessage.value = false
                    show.value = false
                }) {
                    Text(text = stringResource(R.string.cancel))
                }

            },
            dialogButtonSubmit = {
                Button(
                    onClick = {

                        checkConnectionAndSaveAddress(showConnectionErrorMessage, show, txt, context)

                    }
                ) {
                    Text(text = stringResource(R.string.ok))
                }
            },
            dialogImage = {

            },
        )
    }
}

/**
 * Returns at once, before the ping finishes, and reports back only through the three state
 * objects.
 */
private fun checkConnectionAndSaveAddress(
    showConnectionErrorMessage: MutableState<Boolean>,
    show: MutableState<Boolean>,
    txt: MutableState<TextFieldValue>,
    context: Context
) {

    // An exception from the ping lands here and is treated like an unreachable server: the error
    // shows and the dialog stays open.
    val handleException =
        CoroutineExceptionHandler { _, exception ->
            run {
                showConnectionErrorMessage.value = true
                exception.printStackTrace()
            }
        }

    // A fresh scope is made per click, so each press of OK starts its own ping.
    CoroutineScope(Dispatchers.IO + handleException).launch {

        // The ping goes to whatever address the client currently holds, so the typed address is
        // set first. If the ping fails, the client holds this new address until cancel puts the
        // saved one back.
        ApiClient.INSTANCE.setServerAddress(txt.value.text)

        // Its boolean alone picks the branch; false and an exception both leave the preference
        // unchanged.
        val isDone = ApiClient.INSTANCE.pingServer(context)

        if (isDone) {
            // The outer apply is Kotlin's scope function around putString; the inner one is the
            // editor's, which updates memory at once and writes to disk in the background.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .apply {
                    putString("server_address", txt.value.text)
                }.apply()

            showConnectionErrorMessage.value = false
            show.value = false

        } else {
            // The dialog stays open with the typed text so it can be corrected and submitted
            // again.
            showConnectionErrorMessage.value = true
        }

    }

}
