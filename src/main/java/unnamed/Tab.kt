package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Material3 Tab under the JVM name and parameter order that the Java files call (the library's
 * own name, Tab-wqdebIU, holds a '-' that Java can't write). Colours come as packed longs.
 */
@Suppress("FunctionName")
@Composable
fun Tab_wqdebIU(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier? = null,
    enabled: Boolean = true,
    text: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    selectedContentColor: Long = LocalContentColor.current.value.toLong(),
    unselectedContentColor: Long = selectedContentColor,
    interactionSource: MutableInteractionSource? = null,
) {
    Tab(
        selected,
        onClick,
        modifier ?: Modifier,
        enabled,
        text,
        icon,
        Color(selectedContentColor.toULong()),
        Color(unselectedContentColor.toULong()),
        interactionSource,
    )
}
