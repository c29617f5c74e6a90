package unnamed

import kotlinx.coroutines.CoroutineScope

import android.content.Context
import android.os.Build
import android.view.View
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import com.selrotec.NativeHomeActivity

/**
 * Runs one of several callbacks chosen by caseId. Each case casts p1 and p2 to its own types, so a
 * caller must pass arguments matching the case.
 */
class HomeActivityLambda(private val activity: NativeHomeActivity, private val caseId: Byte) :
    Function2<Any?, Any?, Any?> {

    private val homeHazeHost: @Composable () -> Unit = {
        // Haze is enabled only on API 31 (S) and above.
        val state = rememberHazeState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        // Box draws children in order: the full-size list sits beneath the effect strip and the
        // actions view.
        Box(Modifier.fillMaxSize()) {
            @Suppress("UNCHECKED_CAST")
            AndroidView(remember(activity) { HomeActionHandler2(activity, 11) as (Context) -> View }, Modifier.fillMaxSize().hazeSource(state))
            // importCountState is read as pixels and converted with the current density.
            // For example, 300 px at density 2.0 gives 150 dp.
            val importHeightDp = with(LocalDensity.current) { activity.importCountState.value.toDp() }
            val effectBlock = remember(activity) { HomeActionHandler2(activity, 12) }
            Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(importHeightDp).hazeEffect(state) { effectBlock(this) })
            @Suppress("UNCHECKED_CAST")
            AndroidView(remember(activity) { HomeActionHandler2(activity, 13) as (Context) -> View }, Modifier.align(Alignment.TopCenter).fillMaxWidth())
        }
    }

    private val chromeOverlay: @Composable () -> Unit = {
        val composeView = LocalView.current
        val localState = activity.viewModel.localState.collectAsState(null).value as String?
        val useDarkMode = when (localState) {
            "light" -> false
            "dark" -> true
            else -> isSystemInDarkTheme()
        }
        val privacySettingState = activity.privacyAgreedState.value
        val loadingState = activity.loadingState.value
        // Runs after every successful composition with the captured view, activity and
        // dark-mode flag.
        SideEffect(remember(composeView, activity, useDarkMode) { ViewEffectLambda(composeView, activity, useDarkMode, 2.toByte()) })
        // The overlay is called, not handed over: a class's composable invoke has no Function2 bridge.
        SelrotecTheme(useDarkMode) { ComposeLambda4(activity, privacySettingState, loadingState).invoke() }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseId.toInt()) {
            0 -> {
                // Renames a home camera: the chip menu hands on its model id and the chosen name.
                // Blank input on either side is ignored. Persistence happens only when a visible
                // camera's trimmed id equals the trimmed original.
                val originalModel = p1 as String
                val updatedModel = p2 as String
                val viewModel = activity.viewModel
                val cameraEntries = viewModel.cameraModelCache

                val identifier = originalModel.trim().takeIf { it.isNotEmpty() }
                val newName = updatedModel.trim().takeIf { it.isNotEmpty() }
                if (identifier != null && newName != null) {
                    val current = cameraEntries.getVisibleCameras()
                    val shouldReplace = current.any {
                        val currentText = it.id
                        currentText?.trim() == identifier
                    }
                    // With no match, nothing is persisted and the counter is not incremented.
                    if (!shouldReplace) return Unit
                    val updated = current.map { camera ->
                        val cameraText = camera.id
                        // Matching is on the trimmed id; the name is replaced. Non-matching cameras
                        // keep their instances.
                        if (cameraText?.trim() == identifier) camera.copy(name = newName) else camera
                    }
                    cameraEntries.persistCameras(updated)
                    FilmRollViewModel.increment()
                    return Unit
                }
                return Unit
            }
            1 -> {
                val cameraName = p1 as String
                val rollTag = p2 as String?
                val viewModel = activity.viewModel
                viewModel.enqueueCoverUpdate(cameraName, rollTag)
                return Unit
            }
            2 -> {
                val rollId = p1 as String
                val coverAssetId = p2 as String?
                val viewModel = activity.viewModel
                // A blank roll id launches nothing.
                if (rollId.isBlank()) return Unit
                // The roll's cover becomes the picked asset; a missing roll is left alone.
                val setCover: suspend CoroutineScope.() -> Unit = {
                    val roll = viewModel.filmRepository.getFilmRollByIdSuspend(rollId)
                    if (roll != null) viewModel.filmRepository.updateFilmRoll(roll.copy(coverUrl = coverAssetId))
                }
                // Start mask 2: only the start argument takes its default
                CoroutineBuilders.launchTask(
                    CoroutineScopes.scopeOf(viewModel),
                    DispatcherProvider.dispatcher,
                    null,
                    setCover,
                    2,
                )
                return Unit
            }
            3 -> {
                // p1 is ignored; only the colour in p2 is used.
                val color = p2 as Int
                activity.topBarColorState.value = color
                return Unit
            }
            4 -> {
                // buildHomeHazeHost: the home list under a blurred strip, with the top bar above.
                @Suppress("UNCHECKED_CAST")
                (homeHazeHost as Function2<Composer, Int, Unit>).invoke(p1 as Composer, p2 as Int)
                return Unit
            }
            else -> {
                // buildChromeOverlay: the Compose chrome in the theme the user picked.
                @Suppress("UNCHECKED_CAST")
                (chromeOverlay as Function2<Composer, Int, Unit>).invoke(p1 as Composer, p2 as Int)
                return Unit
            }
        }
    }
}
