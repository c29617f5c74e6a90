package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance

/** The highlighted card at the top of the privacy dialog's first tab. */
@Suppress("UNCHECKED_CAST")
object PrivacyDialogContent {
    private val cardLambda = composableLambdaInstance(-1077300156, false, ComposableLambdaDispatcher(27))
    val cardContent: @Composable ColumnScope.() -> Unit = { cardLambda(this, currentComposer, 0) }
}
