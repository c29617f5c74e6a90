package unnamed

import `androidx.compose.foundation.text.BasicSecureTextField_androidKt$platformAllowsRevealLastTyped$settingsObserver$1$1`
import android.view.View
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.AbstractClickableNode
import androidx.compose.foundation.BorderModifierNode
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.contextmenu.ContextMenuAreaKt
import androidx.compose.foundation.contextmenu.ContextMenuState
import androidx.compose.foundation.gestures.BringIntoViewRequestPriorityQueue
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.layout.AwaitFirstLayoutModifier
import androidx.compose.foundation.text.BasicSecureTextField_androidKt
import androidx.compose.foundation.text.BasicTextFieldKt
import androidx.compose.foundation.text.ContentResolverForSecureTextField
import androidx.compose.foundation.text.CoreTextFieldKt
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.material3.BottomSheetScaffoldKt
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerKt
import androidx.compose.material3.DefaultModalWideNavigationRailOverride
import androidx.compose.material3.ExposedDropdownMenu_androidKt
import androidx.compose.material3.IndicatorLineNode
import androidx.compose.material3.SelectedRangeInfo
import androidx.compose.material3.SheetState
import androidx.compose.material3.TooltipState
import androidx.compose.material3.internal.BasicTooltipKt
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.spatial.RelativeLayoutBounds
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.compose.ui.text.input.TextFieldValue
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Photo
import java.io.File

/**
 * One function object whose behaviour is picked by kind. first and second are the captured values
 * and p1 is the call argument, so each kind needs matching types or the casts throw
 * ClassCastException.
 */
class FileUriLambda(
    val first: Any?,
    val second: Any?,
    val kind: Byte,
) : (Any?) -> Any? {

    /**
     * Any kind outside 0 to 28 falls through to the else branch rather than failing.
     */
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> AbstractClickableNode.c(first as MutableInteractionSource, second as PressInteraction.Cancel, p1 as Throwable)
        1 -> AwaitFirstLayoutModifier.Node.a(first as AwaitFirstLayoutModifier.Node, second as AwaitFirstLayoutModifier, p1 as RelativeLayoutBounds)
        2 -> {
            val holder = first as ObserverHolder
            val binding = second as ToggleBinding
            p1 as DisposableEffectScope
            // The binding is added when the effect starts. The returned DisposeAction carries the
            // same holder and binding for the dispose side.
            holder.add(binding)
            DisposeAction(holder, binding, 0)
        }
        3 -> BasicSecureTextField_androidKt.a(first as ContentResolverForSecureTextField, second as `BasicSecureTextField_androidKt$platformAllowsRevealLastTyped$settingsObserver$1$1`, p1 as DisposableEffectScope)
        4 -> BasicTextFieldKt.v(first as TextFieldValue, second as (Any?) -> Any?, p1 as TextFieldValue)
        5 -> BasicTooltipKt.e(first as CoroutineContextProvider, second as TooltipState, p1 as FocusState)
        6 -> {
            val layerItem = first as LayerItem
            val brush = second as Brush
            val scope = p1 as DrawScope
            // The fill must come first, because the DstIn pass below keeps only the pixels already
            // drawn, scaled by the mask brush's alpha.
            scope.drawRect(brush = layerItem.brush, blendMode = layerItem.blendMode)
            // Mask the layer's content with the given brush
            scope.drawRect(brush = brush, blendMode = BlendMode.DstIn)
            Unit
        }
        7 -> {
            val drawFunction = first as DispatchFunction22
            val layer = second as GraphicsLayer
            val scope = p1 as DrawScope
            drawFunction.invoke(scope, layer)
            Unit
        }
        8 -> BorderModifierNode.a(first as Path, second as Brush, p1 as ContentDrawScope)
        9 -> BorderModifierNode.e(first as Outline.Generic, second as Brush, p1 as ContentDrawScope)
        10 -> BottomSheetScaffoldKt.i(first as CoroutineContextProvider, second as SheetState, p1 as Float)
        11 -> BringIntoViewRequestPriorityQueue.a(first as BringIntoViewRequestPriorityQueue, second as ContentInViewNode.Request, p1 as Throwable)
        12 -> {
            val state = first as MutableState<Boolean>
            val storedScreenWidth = second as MutableFloatState
            val measuredScreenWidth = p1 as Float
            // This latches on the first positive width. A zero or negative width is ignored, so a
            // later real measurement is still stored, and after that the stored width never
            // changes.
            if (!state.value && measuredScreenWidth > 0f) {
                state.value = true
                storedScreenWidth.floatValue = measuredScreenWidth
            }
            Unit
        }
        13 -> {
            val dao = first as CloudProxyBackfillDao
            val task = second as CloudProxyBackfillTask?
            val connection = p1 as DatabaseConnection
            val insertAdapter = dao.insertAdapter
            // A null task returns -1 without touching the connection.
            if (task != null) {
                // INSERT OR IGNORE leaves an existing conflicting row untouched instead of
                // failing.
                val statement = connection.prepare("INSERT OR IGNORE INTO `cloud_proxy_backfill_tasks` (`photoId`,`filmRollId`,`sourceCloudKey`,`status`,`metadataCandidate`,`serverFallbackCandidate`,`serverSignalReason`,`sourceContentType`,`sourceFileName`,`fingerprintMimeType`,`expectedFileSize`,`attemptCount`,`nextAttemptAt`,`lastErrorType`,`lastErrorMessage`,`downloadedOriginalPath`,`generatedProxyPath`,`pendingThumbCloudKey`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                try {
                    insertAdapter.bind(statement, task)
                    statement.step()
                } finally {
                    // The statement is closed even when bind or step throws.
                    statement.close()
                }
                // An ignored insert changes no rows and has no new row id
                if (ConnectionUtils.getTotalChangedRows(connection) != 0) {
                    val rowIdStatement = connection.prepare("SELECT last_insert_rowid()")
                    try {
                        rowIdStatement.step()
                        // This value becomes the result of the branch, so kind 13 yields the new
                        // row id or -1.
                        rowIdStatement.getLong(0)
                    } finally {
                        rowIdStatement.close()
                    }
                } else {
                    -1L
                }
            } else {
                -1L
            }
        }
        14 -> {
            val updateSelectedRating2 = first as (Any?) -> Any?
            val selectedRating = second as MutableFloatState
            val rating = p1 as Float
            // The local rating is stored before the callback runs, so it is already set even if
            // the callback throws.
            selectedRating.floatValue = rating
            updateSelectedRating2(rating)
            Unit
        }
        15 -> ContextMenuAreaKt.c(first as () -> Unit, second as ContextMenuState, p1 as Offset)
        16 -> CoreTextFieldKt.e(first as LegacyTextFieldState, second as Brush, p1 as ContentDrawScope)
        17 -> CoreTextFieldSemanticsModifierNode.b(first as CoreTextFieldSemanticsModifierNode, second as SemanticsPropertyReceiver, p1 as AnnotatedString)
        18 -> DatePickerKt.A(first as SelectedRangeInfo, second as DatePickerColors, p1 as ContentDrawScope)
        19 -> DefaultModalWideNavigationRailOverride.c(first as CoroutineContextProvider, second as Animatable<*, *>, p1 as Float)
        20 -> EditProcessor.a(first as EditCommand, second as EditProcessor, p1 as EditCommand)
        21 -> ExposedDropdownMenu_androidKt.b(first as View, second as () -> Unit, p1 as DisposableEffectScope)
        22 -> {
            val filmRollViewModel = first as FilmRollViewModel
            val filmRoll = second as FilmRollEntity
            val cloudKey = p1 as String
            // The entity form passes modelId, while kind 23 passes the model's id. Both queue the
            // same cover update.
            filmRollViewModel.enqueueCoverUpdate(filmRoll.modelId, cloudKey)
            Unit
        }
        23 -> {
            val filmRollViewModel = first as FilmRollViewModel
            val filmRoll = second as FilmModel
            val cloudKey = p1 as String
            filmRollViewModel.enqueueCoverUpdate(filmRoll.id, cloudKey)
            Unit
        }
        24 -> {
            val fileUri = first as String?
            val file = second as File
            val loadedPhoto = p1 as Photo
            // An existing fingerprintSize is kept. Only a null one falls back to file.length(),
            // which is 0 when the file does not exist.
            loadedPhoto.copy(
                imageUri = fileUri,
                syncStatus = "ready",
                fingerprintSize = loadedPhoto.takeIf { it.fingerprintSize != null }?.fingerprintSize ?: file.length(),
            )
        }
        25 -> {
            val animation = first as FlagPair
            val fromDetailPage = second as MutableState<Boolean>
            val transitionScope = p1 as AnimatedContentTransitionScope<*>
            // Returning to filmroll_list from a detail page never animates, whatever the animation
            // flag says.
            if ((transitionScope.initialState as NavigationEntry).entry.destination.route as String == "filmroll_list" && fromDetailPage.value) {
                EnterTransition.None
            } else if (animation.enabled) {
                // This slides in over 350 ms.
                slideInVertically(tween(350), IntTransformLambda(28))
            } else {
                EnterTransition.None
            }
        }
        26 -> FocusableNode.a(first as MutableInteractionSource, second as Interaction, p1 as Throwable)
        27 -> FontFamilyResolverImpl.c(first as FontFamilyResolverImpl, second as TypefaceRequest, p1 as (Any?) -> Unit)
        28 -> {
            val callbacks = first as ViewHolderCallbacks
            val task = second as TaskRunnable
            p1 as Throwable?
            callbacks.handler.removeCallbacks(task)
            Unit
        }
        else -> IndicatorLineNode.b(first as Path, second as IndicatorLineNode, p1 as ContentDrawScope)
    }
}
