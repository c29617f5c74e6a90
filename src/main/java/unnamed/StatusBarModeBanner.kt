package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The home screen's status-bar mode banner: a strip that a tap dismisses. Its wording isn't in
 * this tree, so it shows the mode's colour only (error colour for a nonzero mode).
 */
@Composable
fun StatusBarModeBanner(mode: Int, onDismiss: () -> Unit) {
    val color = if (mode == 0) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer
    Box(Modifier.fillMaxWidth().height(24.dp).background(color).clickable(onClick = onDismiss))
}
