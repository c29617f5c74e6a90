package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selrotec.util.UpdateManager.UpdateInfo

/**
 * The update dialog: UpdateDialogContent variant 0 draws its surface for the current [state]. A
 * forced update can't be dismissed.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun UpdatePrompt(
    info: UpdateInfo,
    state: UpdateState,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
    onInstall: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = !info.isForceUpdate, dismissOnClickOutside = !info.isForceUpdate),
        content = UpdateDialogContent(state, info, onInstall, onDismiss, onOpenSettings, onUpdate, 0) as @Composable () -> Unit,
    )
}
