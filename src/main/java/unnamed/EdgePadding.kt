package unnamed

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The side margin of the intro hero screens. */
val EdgePadding: Dp = 20.dp

/** The height of the navigation bar at the bottom of the window. */
@Composable
fun currentBottomInset(): Dp = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
