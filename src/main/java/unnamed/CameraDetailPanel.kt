/*
 * Shows a dialog for one camera model with an editable display name. The field starts from the
 * entry name, or from the model's display name when there is none. Both action buttons save the
 * trimmed name and fall back to the model's name when the field is left empty. "选择" then also
 * selects the camera. While isLoading is true both action buttons are disabled, but cancel stays
 * usable.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.selrotec.data.model.CameraModelDto

/**
 * The detail of one camera model in the picker: its summary, the name it shows under on home
 * (editable, saved with "保存"), and "选择" to use it.
 */
@Composable
fun CameraDetailPanel(
    camera: CameraModelDto,
    onDismiss: () -> Unit,
    isLoading: Boolean,
    sourceTag: String,
    onSelect: () -> Unit,
    entryName: String?,
    onSave: (String, String?) -> Unit,
    summary: String,
) {
    // The remember is keyed on camera.id, so opening another model resets the field to that
    // model's name. Within one model, typed text survives recomposition.
    var name by remember(camera.id) { mutableStateOf(entryName ?: camera.displayName) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(camera.displayName) },
        text = {
            Column {
                if (summary.isNotEmpty()) Text(summary)
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, label = { Text("显示名") })
            }
        },
        confirmButton = {
            Row {
                TextButton(enabled = !isLoading, onClick = {
                    onSave(name.trim().ifEmpty { camera.displayName }, null)
                }) { Text("保存") }
                // onSave runs before onSelect, so one tap both stores the name and picks the
                // camera.
                TextButton(enabled = !isLoading, onClick = {
                    onSave(name.trim().ifEmpty { camera.displayName }, null)
                    onSelect()
                }) { Text("选择") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
