/*
 * Hosts a ScannerPickerView inside Compose, with a blurred haze strip behind its top bar. One view
 * instance is remembered per context and shared by two AndroidViews. The first fills the screen,
 * is the haze source and receives the picker data through its update function, while the second
 * sits on top at the top edge. Two int states, the top bar height in pixels and an overlay color,
 * are passed into the first factory and drive the overlay box drawn between them.
 */
@file:JvmName("ScannerPickerScreenKt")

package unnamed

import android.os.Build
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

@Composable
fun ScannerPickerScreen(
    models: List<*>,
    showAll: Boolean,
    brands: List<*>,
    selectedModels: List<*>?,
    loading: Boolean,
    query: String,
    onDismiss: () -> Unit,
    onQueryChanged: (String) -> Unit
) {
    val context = LocalContext.current
    val uiMode = LocalConfiguration.current.uiMode
    // Keyed on context, so a new context yields a new view, and both AndroidView factories, keyed
    // on it, are rebuilt.
    val scannerPickerView = remember(context) { ScannerPickerView(context) }
    val view = LocalView.current
    val darkTheme = SelrotecUtils3.isDarkTheme(context)
    // The effect restarts whenever the host view or the dark theme flag changes.
    DisposableEffect(view, darkTheme, remember(view, darkTheme) { ViewAttachEffect(view, darkTheme, 3) })
    val modifier = Modifier.fillMaxSize()
    Box(modifier = modifier) {
        // Passes true only from API level 31 upward.
        val hazeState = rememberHazeState(Build.VERSION.SDK_INT >= 31)
        val hazeOverflowColorValue = remember { mutableIntStateOf(android.graphics.Color.TRANSPARENT) }
        val topBarHeightPx = remember { mutableIntStateOf(0) }
        // Eases to each new overlay color over 180 ms instead of jumping.
        val hazeOverflowColor = animateColorAsState(
            targetValue = Color(hazeOverflowColorValue.intValue),
            animationSpec = tween(180),
            label = "scannerPickerTopBarHazeOverlay"
        )
        AndroidView(
            factory = remember(scannerPickerView) {
                ScannerPickerViewProvider(scannerPickerView, topBarHeightPx, hazeOverflowColorValue, 0)
            },
            modifier = modifier.hazeSource(hazeState),
            update = remember(onDismiss, onQueryChanged, models, showAll, brands, selectedModels, loading, query, uiMode) {
                ScannerPickerViewFactory(uiMode, query, models, brands, selectedModels, onDismiss, onQueryChanged, showAll, loading)
            }
        )
        // Overlay behind the top bar, sized from the height reported in pixels
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(with(LocalDensity.current) { topBarHeightPx.intValue.toDp() })
                .hazeEffect(
                    hazeState,
                    block = remember(hazeOverflowColor) { HazeOverlayStyle(hazeOverflowColor, 8) }
                )
        )
        // Declared last so it draws above the haze overlay, and it uses the same view instance as
        // the full-size AndroidView.
        AndroidView(
            factory = remember(scannerPickerView) { ScannerPickerCallback(scannerPickerView, 1) },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
        )
    }
}
