package unnamed

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A dialog text button running [action]; kind 3 is the cancel button. */
class ActionButtonContent(private val action: () -> Unit, private val kind: Byte) {
    @Composable
    fun Content() {
        TextButton(onClick = action) { Text("取消") }
    }
}
