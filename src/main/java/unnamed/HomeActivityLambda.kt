package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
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

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseId.toInt()) {
            0 -> {
                // Renames a camera model. Blank input on either side is ignored. Persistence
                // happens only when a visible camera's trimmed name equals the trimmed original.
                val originalModel = p1 as String
                val updatedModel = p2 as String
                val viewModel = activity.viewModel
                val cameraEntries = viewModel.cameraModelCache

                val identifier = originalModel.trim().takeIf { it.isNotEmpty() }
                val newName = updatedModel.trim().takeIf { it.isNotEmpty() }
                if (identifier != null && newName != null) {
                    val current = cameraEntries.visibleCameras
                    val shouldReplace = current.any {
                        val currentText = it.name
                        currentText?.trim() == identifier
                    }
                    // With no match, nothing is persisted and the counter is not incremented.
                    if (!shouldReplace) return Unit
                    val updated = current.map { camera ->
                        val cameraText = camera.name
                        // Matching is on name, but only model is replaced. Non-matching cameras
                        // keep their instances.
                        if (cameraText?.trim() == identifier) camera.copy(model = newName) else camera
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
                // Start mask 2: only the start argument takes its default
                CoroutineBuilders.launchTask(
                    CoroutineScopes.scopeOf(viewModel),
                    DispatcherProvider.dispatcher,
                    null,
                    ViewModelTask(viewModel, rollId, coverAssetId, null, 2.toByte()),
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
                val composer = p1 as Composer
                val changed = p2 as Int
                // When the low two bits of changed equal 2, nothing relevant changed. The body is
                // then skipped and the previous output kept through skipToGroupEnd.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -567778026, changed, -1,
                            "com.selrotec.NativeHomeActivity.buildHomeHazeHost.<anonymous>.<anonymous> (NativeHomeActivity.kt:439)"
                        )
                    }
                    // Haze is enabled only on API 31 (S) and above.
                    val state = DiagnosticsUtils.rememberHazeState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S, composer)
                    val boxModifier = Modifier.fillMaxSize()
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(boxModifier)
                    val nodeFactory = ComposeUiNode.Constructor
                    // Node creation needs an applier; invalidApplier throws when there is none.
                    if (composer.applier == null) {
                        invalidApplier()
                    }
                    // Box node holding the haze source, the haze effect and the actions view
                    composer.startReusableNode()
                    // On first composition the Box node is created; on later passes the existing
                    // node is reused.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater<ComposeUiNode>(composer)
                    SharedOutlines.setMeasurePolicyAndLocals(ComposeUiNode.Companion, updater, measurePolicy, updater, localMap)
                    updater.set(materialized, NodeOutlines.updateCompositeKeyHash(ComposeUiNode.Companion, updater, keyHash, updater))

                    val hazeSourceModifier = DiagnosticsUtils.withHazeState(Modifier.fillMaxSize(), state)
                    // The three rememberedValue reads are positional slots, so their order must
                    // stay fixed across compositions. Each factory is rebuilt only when the
                    // activity instance changes.
                    val fadeChanged = composer.changedInstance(activity)
                    var fadeFactory = composer.rememberedValue()
                    if (fadeChanged || fadeFactory === Composer.Empty) {
                        fadeFactory = HomeActivityViewLambda(activity, 11.toByte())
                        composer.updateRememberedValue(fadeFactory)
                    }
                    // Box draws children in order, so this full-size view sits beneath the effect
                    // strip and the actions view.
                    AndroidView(fadeFactory as (Context) -> View, hazeSourceModifier, null, composer, 0, 4)

                    // importCountState is read as pixels and converted with the current density.
                    // For example, 300 px at density 2.0 gives 150 dp.
                    val importHeightDp =
                        with(composer.consume(LocalDensity)) {
                            activity.importCountState.value.toDp()
                        }
                    val effectModifier = with(BoxScopeInstance) { Modifier.align(Alignment.TopCenter) }
                        .fillMaxWidth()
                        .height(importHeightDp)
                    val effectChanged = composer.changedInstance(activity)
                    var effectBlock = composer.rememberedValue()
                    if (effectChanged || effectBlock === Composer.Empty) {
                        effectBlock = HomeActivityViewLambda(activity, 12.toByte())
                        composer.updateRememberedValue(effectBlock)
                    }
                    Box(HazeEffects.applyHazeEffect(effectModifier, state, effectBlock as Function1<Any?, Unit>), composer, 0)

                    val actionsModifier = with(BoxScopeInstance) { Modifier.align(Alignment.TopCenter) }
                        .fillMaxWidth()
                    val actionsChanged = composer.changedInstance(activity)
                    var actionsFactory = composer.rememberedValue()
                    if (actionsChanged || actionsFactory === Composer.Empty) {
                        actionsFactory = HomeActivityViewLambda(activity, 13.toByte())
                        composer.updateRememberedValue(actionsFactory)
                    }
                    // The actions view is added last, so it draws on top of the haze strip.
                    AndroidView(actionsFactory as (Context) -> View, actionsModifier, null, composer, 0, 4)
                    // Closes the node opened by startReusableNode.
                    composer.endNode()
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -2126236043, changed, -1,
                            "com.selrotec.NativeHomeActivity.buildChromeOverlay.<anonymous>.<anonymous> (NativeHomeActivity.kt:479)"
                        )
                    }
                    val composeView = composer.consume(LocalView)
                    val localState = activity.viewModel.localState.collectAsState(null, composer, 0, 1).value as String?
                    val useDarkMode = when (localState) {
                        "light" -> {
                            composer.startReplaceGroup(-520092677)
                            composer.endReplaceGroup()
                            false
                        }
                        "dark" -> {
                            composer.startReplaceGroup(-520060970)
                            composer.endReplaceGroup()
                            true
                        }
                        else -> {
                            composer.startReplaceGroup(1091603402)
                            val isSystemInDarkTheme = isSystemInDarkTheme(composer, 0)
                            composer.endReplaceGroup()
                            isSystemInDarkTheme
                        }
                    }
                    val privacySettingState = activity.privacyAgreedState.value
                    val loadingState = activity.loadingState.value
                    // The non-short-circuit or makes all three changed() calls run every time,
                    // which keeps the slot sequence identical between compositions.
                    val effectChanged = composer.changedInstance(composeView) or
                        composer.changedInstance(activity) or
                        composer.changed(useDarkMode)
                    var effect = composer.rememberedValue()
                    if (effectChanged || effect === Composer.Empty) {
                        effect = ViewEffectLambda(composeView, activity, useDarkMode, 2.toByte())
                        composer.updateRememberedValue(effect)
                    }
                    // Runs after every successful composition with the captured view, activity and
                    // dark-mode flag.
                    SideEffect(effect as () -> Unit, composer, 0)
                    SelrotecTheme(
                        useDarkMode,
                        rememberComposableLambda(
                            1871639937, true,
                            ChromeOverlayContent(activity, privacySettingState, loadingState), composer, 54
                        ),
                        composer,
                        48,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
