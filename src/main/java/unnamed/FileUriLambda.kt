/*
 * A single function object whose behaviour is picked by `kind`: `first` and `second` are values
 * captured at construction, and `p1` is the argument of each call. Each handled kind casts these
 * three to the types it expects, so a mismatch fails with a ClassCastException. The kinds do
 * different jobs: attach a lifecycle observer for an effect, draw a masked layer, record a screen
 * width once, insert a backfill task, forward a rating, queue a cover update, finish a loaded
 * photo, or choose a navigation enter transition. Every other kind throws
 * UnsupportedOperationException.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.NavBackStackEntry
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Photo
import java.io.File

class FileUriLambda(
    val first: Any?,
    val second: Any?,
    val kind: Byte,
) : (Any?) -> Any? {

    /**
     * Any value not listed, including negative bytes, falls to the else branch and throws. The
     * result is the value of the chosen branch, which is Unit for the purely side-effecting kinds.
     */
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AbstractClickableNode.c")
        1 -> throw UnsupportedOperationException("library-internal: AwaitFirstLayoutModifier.Node.a")
        // The branch returns the DisposableEffectResult from onDispose, so Compose calls the
        // removal when the effect leaves composition or restarts.
        2 -> {
            val holder = first as Lifecycle
            val binding = second as LifecycleObserver
            val scope = p1 as DisposableEffectScope
            // The observer is added when the effect starts and removed when it is disposed.
            holder.addObserver(binding)
            scope.onDispose { holder.removeObserver(binding) }
        }
        3 -> throw UnsupportedOperationException("library-internal: BasicSecureTextField_androidKt.a")
        4 -> throw UnsupportedOperationException("library-internal: BasicTextFieldKt.v")
        5 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.e")
        // The layer's own brush, when set, is painted first with the layer's blend mode. The mask
        // is drawn after it, because DstIn keeps only the pixels already drawn and scales them by
        // the mask's alpha.
        6 -> {
            val layerItem = first as LayerItem
            val brush = second as Brush
            val scope = p1 as DrawScope
            layerItem.brush?.let { scope.drawRect(brush = it, blendMode = layerItem.blendMode) }
            // Mask the layer's content with the given brush
            scope.drawRect(brush = brush, blendMode = BlendMode.DstIn)
            Unit
        }
        7 -> {
            throw UnsupportedOperationException("library-internal: GraphicsLayer draw block")
        }
        8 -> throw UnsupportedOperationException("library-internal: BorderModifierNode.a")
        9 -> throw UnsupportedOperationException("library-internal: BorderModifierNode.e")
        10 -> throw UnsupportedOperationException("library-internal: BottomSheetScaffoldKt.i")
        11 -> throw UnsupportedOperationException("library-internal: BringIntoViewRequestPriorityQueue.a")
        12 -> {
            val state = first as MutableState<Boolean>
            val storedScreenWidth = second as MutableFloatState
            val measuredScreenWidth = p1 as Float
            // The Boolean state acts as a once-only latch. Zero or negative widths are ignored.
            // For example, the calls 0f, 412f, 360f store 412f, and the later 360f is dropped
            // because the flag is already set.
            if (!state.value && measuredScreenWidth > 0f) {
                state.value = true
                storedScreenWidth.floatValue = measuredScreenWidth
            }
            Unit
        }
        // Returns the new row id, or -1L when the task is null or the insert was ignored because
        // of a constraint conflict.
        13 -> {
            val dao = first as CloudProxyBackfillDao
            val task = second as CloudProxyBackfillTask?
            val connection = p1 as DatabaseConnection
            val insertAdapter = dao.insertAdapter
            if (task != null) {
                val statement = connection.prepare("INSERT OR IGNORE INTO `cloud_proxy_backfill_tasks` (`photoId`,`filmRollId`,`sourceCloudKey`,`status`,`metadataCandidate`,`serverFallbackCandidate`,`serverSignalReason`,`sourceContentType`,`sourceFileName`,`fingerprintMimeType`,`expectedFileSize`,`attemptCount`,`nextAttemptAt`,`lastErrorType`,`lastErrorMessage`,`downloadedOriginalPath`,`generatedProxyPath`,`pendingThumbCloudKey`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                // The adapter binds the task to the 20 placeholders in column order, and the
                // finally block closes the statement even if binding or stepping throws.
                try {
                    insertAdapter.bind(statement, task)
                    statement.step()
                } finally {
                    statement.close()
                }
                // An ignored insert changes no rows and has no new row id
                if (ConnectionUtils.getTotalChangedRows(connection) != 0) {
                    // last_insert_rowid is per connection, so it must run on the same connection
                    // straight after the insert.
                    val rowIdStatement = connection.prepare("SELECT last_insert_rowid()")
                    try {
                        rowIdStatement.step()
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
        // The local state is updated before the callback runs, and the callback's return value is
        // discarded.
        14 -> {
            val updateSelectedRating2 = first as (Any?) -> Any?
            val selectedRating = second as MutableFloatState
            val rating = p1 as Float
            selectedRating.floatValue = rating
            updateSelectedRating2(rating)
            Unit
        }
        15 -> throw UnsupportedOperationException("library-internal: ContextMenuAreaKt.c")
        16 -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.e")
        17 -> throw UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.b")
        18 -> throw UnsupportedOperationException("library-internal: DatePickerKt.A")
        19 -> throw UnsupportedOperationException("library-internal: DefaultModalWideNavigationRailOverride.c")
        20 -> throw UnsupportedOperationException("library-internal: EditProcessor.a")
        21 -> throw UnsupportedOperationException("library-internal: ExposedDropdownMenu_androidKt.b")
        // Kinds 22 and 23 do the same thing. The entity form passes `modelId` and the model form
        // passes `id`.
        22 -> {
            val filmRollViewModel = first as FilmRollViewModel
            val filmRoll = second as FilmRollEntity
            val cloudKey = p1 as String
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
            // The URL is replaced only when a file URI was given, and the status always becomes
            // "ready". An existing fingerprint size is kept; otherwise the file's length in bytes
            // is used, which File.length reports as 0 when the file is missing.
            loadedPhoto.copy(
                url = fileUri ?: loadedPhoto.url,
                status = "ready",
                fingerprintSize = loadedPhoto.takeIf { it.fingerprintSize != null }?.fingerprintSize ?: file.length(),
            )
        }
        // When the previous destination is the `filmroll_list` route and `fromDetailPage` is set,
        // no enter animation runs. Otherwise the screen slides in vertically over 350 ms only when
        // `relative` is true.
        25 -> {
            val animation = first as FlagPair
            val fromDetailPage = second as MutableState<Boolean>
            val transitionScope = p1 as AnimatedContentTransitionScope<*>
            if ((transitionScope.initialState as NavBackStackEntry).destination.route == "filmroll_list" && fromDetailPage.value) {
                EnterTransition.None
            } else if (animation.relative) {
                slideInVertically(tween(350), FilmRollDbFunction<Int, Int>(28))
            } else {
                EnterTransition.None
            }
        }
        26 -> throw UnsupportedOperationException("library-internal: FocusableNode.a")
        27 -> throw UnsupportedOperationException("library-internal: FontFamilyResolverImpl.c")
        28 -> {
            throw UnsupportedOperationException("library-internal: HandlerContext.scheduleResumeAfterDelay")
        }
        else -> throw UnsupportedOperationException("library-internal: IndicatorLineNode.b")
    }
}
