package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** The highlighted card at the top of the privacy dialog's first tab. */
@Suppress("UNCHECKED_CAST")
object PrivacyDialogContent {
    val cardContent = composableLambdaInstance(-1077300156, false, ComposableLambdaDispatcher(27)) as @Composable ColumnScope.() -> Unit
}
