/*
 * Shows a two-pane login screen and, on sign-in, exchanges the typed username and password for an
 * access token, saves it in the default shared preferences, loads StarterData and opens
 * HomeActivity. The activity wraps its base context through LocaleHelper before any content
 * exists, then renders Body inside OmidiptvTheme. Body keeps all form state in Compose state
 * objects, and one isWaiting flag disables both fields and both buttons while a request runs.
 * Network work runs on the IO dispatcher in lifecycleScope. Failures reach the screen only through
 * a CoroutineExceptionHandler, which clears isWaiting and picks an error message by exception
 * type.
 */
package ir.calrato.omidiptv.view.pages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.PlatformImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.LocaleHelper
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.data.ApiClient
import ir.calrato.omidiptv.data.StarterData
import ir.calrato.omidiptv.data.errors.ValidationError
import ir.calrato.omidiptv.view.components.ServerAddressDialog
import ir.calrato.omidiptv.view.theme.OmidiptvTheme
import ir.calrato.omidiptv.view.theme.primaryColor
import com.android.volley.NoConnectionError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The login entry screen; it holds no fields, so all state lives in the Compose state created
 * inside Body.
 */
class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }

    /**
     * This runs before onCreate, so both stringResource in Body and getString in the error handler
     * resolve strings with the context returned by LocaleHelper rather than newBase.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = LocaleHelper.INSTANCE.onAttach(newBase)
        super.attachBaseContext(context)
    }

     @Composable
    fun Body() {
        // The first column takes 52% of the row's width for the colored title pane, and the second
        // column's fillMaxWidth then fills only the remaining width with the form.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(0.52f)
                    .background(primaryColor)
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                    .padding(horizontal = 100.dp, vertical = 0.dp)
                ) {
                    Text(stringResource(R.string.login_signin), color = Color.White, fontWeight = FontWeight.Light, fontSize = 50.sp)
                    Text(stringResource(R.string.login_signin_desc), fontWeight = FontWeight.Normal, color = Color.White)
                    Spacer(Modifier.padding(horizontal = 0.dp, vertical = 36.dp))
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()

            ) {
                // This is declared above the form column so that both text fields, the sign-in
                // button and the server-address button all read the same flag; it uses remember,
                // not rememberSaveable, so it resets to false if the activity is recreated.
                val isWaiting = remember { mutableStateOf(false) }
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 30.dp, vertical = 0.dp)
                ) {
                    // The username is kept with remember and will be cleared on recreation, while
                    // the password below uses rememberSaveable and survives it.
                    val username = remember { mutableStateOf(TextFieldValue("")) }
                    val password = rememberSaveable { mutableStateOf("") }
                    val focusManager = LocalFocusManager.current
                    val usernameFocusRequester  = remember { FocusRequester() }
                    val passwordFocusRequester  = remember { FocusRequester() }
                    val signInButtonFocusRequester  = remember { FocusRequester() }
                    // The IME Next action sends focus straight to the password field. The platform
                    // IME option string is "horizontalAlignment=right" when the layout is
                    // left-to-right and "horizontalAlignment=left" otherwise.
                    TextField(
                        value = username.value,
                        onValueChange = {username.value = it },
                        modifier = Modifier.fillMaxWidth()
                            .focusRequester( usernameFocusRequester)
                            .onKeyEvent {
                                // Key-down events return false here so the field's default
                                // handling still sees the press, and only the key-up of a
                                // direction key triggers a focus move.
                                if (it.type != KeyEventType.KeyUp) {
                                    return@onKeyEvent false
                                }

                                // Returning true after the move marks the Up and Down arrows as
                                // consumed, so focus moves exactly once per release; all other
                                // keys fall through as unhandled.
                                if (it.key == Key.DirectionDown) {
                                    focusManager.moveFocus(FocusDirection.Down)
                                    return@onKeyEvent true
                                }
                                if (it.key == Key.DirectionUp) {
                                    focusManager.moveFocus(FocusDirection.Up)
                                    return@onKeyEvent true
                                }
                                return@onKeyEvent false
                            },
                        enabled = !isWaiting.value,
                        label = { Text(stringResource(R.string.login_username)) },
                        placeholder = { Text(stringResource(R.string.login_username_hint)) },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Next,
                            platformImeOptions = PlatformImeOptions("horizontalAlignment=" + if(LocalLayoutDirection.current == LayoutDirection.Ltr) "right" else "left")
                        ),
                        keyboardActions = KeyboardActions(


                            onNext = { passwordFocusRequester.requestFocus()}),
                        singleLine = true
                    )
                    // Focus the username field when the screen is first shown
                    LaunchedEffect(Unit) {
                        usernameFocusRequester.requestFocus()
                    }
                    Spacer(Modifier.padding(horizontal = 0.dp, vertical = 2.dp))
                    // The password is masked and uses the password keyboard type; its Next action
                    // moves focus to the sign-in button rather than submitting, so sign-in always
                    // goes through the button's onClick.
                    TextField(
                        value = password.value,
                        onValueChange = {
                            password.value = it },
                        modifier = Modifier.fillMaxWidth()
                            .focusRequester( passwordFocusRequester)
                            .onKeyEvent {
                                if (it.type != KeyEventType.KeyUp) {
                                    return@onKeyEvent false
                                }

                                if (it.key == Key.DirectionDown) {
                                    focusManager.moveFocus(FocusDirection.Down)
                                    return@onKeyEvent true
                                }
                                if (it.key == Key.DirectionUp) {
                                    focusManager.moveFocus(FocusDirection.Up)
                                    return@onKeyEvent true
                                }
                                return@onKeyEvent false
                            },
                        enabled = !isWaiting.value,
                        label = { Text(stringResource(R.string.login_password)) },
                        placeholder = { Text(stringResource(R.string.login_password_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onNext = { signInButtonFocusRequester.requestFocus()}),
                        singleLine = true
                    )
                    Spacer(Modifier.padding(horizontal = 0.dp, vertical = 6.dp))
                    // An empty string means there is no error; the text at the bottom of the form
                    // is composed only while this is non-empty.
                    val errorMessage = remember { mutableStateOf("") }
                    val showServerAddressDialog = remember { mutableStateOf(false) }

                    // Setting isWaiting first disables this button on the next recomposition,
                    // which stops repeated taps from launching a second request. Clearing the
                    // message removes the previous failure text before the new attempt.
                    Button(
                        onClick = {
                            isWaiting.value = true
                            errorMessage.value = ""

                            val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                                isWaiting.value = false
                                // The checks run in a fixed order: ValidationError provides its
                                // own readable text, Volley's NoConnectionError maps to a
                                // localized string, and anything else shows the raw message and
                                // prints the stack trace. If throwable.message is null, the
                                // generic text reads "Something went wrong: null.".
                                if (throwable is ValidationError) {
                                    errorMessage.value = throwable.toHumanReadableString()
                                } else if (throwable is NoConnectionError) {
                                    errorMessage.value = getString(R.string.login_connection_error)
                                } else {
                                    errorMessage.value = "Something went wrong: " + throwable.message + "."
                                    throwable.printStackTrace()
                                }
                            }
                            lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                                // Any exception thrown from here to finish() stops the remaining
                                // steps and goes to the handler above, so HomeActivity opens only
                                // if the token fetch, the preference write and the data load all
                                // complete.
                                val token = ApiClient.INSTANCE.getAccessToken(
                                    baseContext,
                                    username.value.text,
                                    password.value
                                )

                                // The token is stored under "access_token". apply() updates the
                                // in-memory preferences at once and writes to disk in the
                                // background.
                                val preferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
                                with (preferences.edit()) {
                                    putString("access_token", token)
                                    apply()
                                }

                                // This runs after the token is saved, so if it throws, the handler
                                // shows an error and the screen stays open, but the saved token
                                // remains in preferences.
                                StarterData.INSTANCE.load(baseContext, 2000L)

                                // finish() removes the login screen from the back stack, so Back
                                // from HomeActivity does not return here. isWaiting is never reset
                                // on success, because the activity is going away.
                                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(signInButtonFocusRequester),
                        enabled = !isWaiting.value
                    ) {
                        // While waiting, the label is replaced by a small white spinner, and the
                        // button stays disabled through its enabled flag.
                        if (! isWaiting.value) {
                            Text(stringResource(R.string.login_signin))
                        } else {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White
                            )
                        }
                    }

                    // This button only sets the flag. It is disabled during a request, so the
                    // server address cannot be opened from here while a token fetch runs.
                    TextButton(
                        onClick = {
                            //open server address dialog here
                            showServerAddressDialog.value = true
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isWaiting.value
                    ){
                        Text(stringResource(R.string.login_change_server_address))
                    }
                    // The dialog receives the MutableState object itself rather than its value, so
                    // it reads the flag set by the button above, and it is composed on every pass
                    // of this column.
                    ServerAddressDialog(baseContext, showServerAddressDialog)




                    Spacer(Modifier.padding(horizontal = 0.dp, vertical = 6.dp))
                    // The error is drawn below the buttons in small red text across the full
                    // width, and it appears only after a failed attempt has set a message.
                    if (errorMessage.value != "") {
                        Text(
                            text = errorMessage.value,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Red,
                            lineHeight = 16.sp,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

    }
}
