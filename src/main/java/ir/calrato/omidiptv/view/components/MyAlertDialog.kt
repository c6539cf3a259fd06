package ir.calrato.omidiptv.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable

/**
 * The app's dialog: an image over the title, the inputs in a column, then cancel and submit.
 * Back and outside taps call onDismissRequest, which does nothing unless given.
 */
@Composable
fun MyAlertDialog(
    dialogTitle: @Composable () -> Unit,
    dialogInputs: @Composable () -> Unit,
    dialogButtonCancel: @Composable () -> Unit,
    dialogButtonSubmit: @Composable () -> Unit,
    dialogImage: @Composable () -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = dialogButtonSubmit,
        dismissButton = dialogButtonCancel,
        icon = dialogImage,
        title = dialogTitle,
        text = { Column { dialogInputs() } },
    )
}
