package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** The button labels of the beta-expired dialog (download the new version, rescue data, quit), kept in ComposableSingletons2. */
@Suppress("UNCHECKED_CAST")
object BetaExpiredDialogLabels {
    val primaryButtonLabel = ComposableSingletons2.lambda1 as @Composable RowScope.() -> Unit

    val outlinedButtonLabel = ComposableSingletons2.lambda2 as @Composable RowScope.() -> Unit

    val textButtonLabel = ComposableSingletons2.lambda3 as @Composable RowScope.() -> Unit
}
