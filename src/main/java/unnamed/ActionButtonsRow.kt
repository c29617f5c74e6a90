package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The beta-expired dialog: its card (LambdaDispatcher2 variant 1) offers downloading the new
 * version, the rescue mode and quitting. It can't be dismissed, so the expiry stays in force.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ActionButtonsRow(onDownload: () -> Unit, onRescue: () -> Unit, onExit: () -> Unit) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        content = LambdaDispatcher2(onDownload, onRescue, onExit, 1) as @Composable () -> Unit,
    )
}
