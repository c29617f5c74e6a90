/*
 * Dispatches a two-argument call to one behaviour picked by the variant byte, with first, second
 * and third holding captured values that each branch casts to its own types. Variant 1 treats p1
 * as the Composer and p2 as its change flags to draw a card, and variant 2 launches a coroutine
 * fed with two ints. Every other variant throws UnsupportedOperationException. Callers must pair
 * each variant with the values its branch casts, because a mismatch fails only when invoke runs.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import android.os.Build

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrotec.data.model.FilmModel

import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class LambdaDispatcher2(val first: Any?, val second: Any?, val third: Any?, val variant: Byte) : Function2<Any?, Any?, Any?> {

    /** Takes the state as the third argument and stores it as [second]. */
    constructor(first: Any?, third: Any?, second: MutableState<*>?, variant: Byte) : this(first, second, third, variant)

    /**
     * Fixes the variant at 7 and stores the model as first, the state as second and the function
     * as third, so invoke with this constructor always throws.
     */
    constructor(function2: Function2<*, *, *>?, filmModel: FilmModel?, mutableState: MutableState<*>?) : this(filmModel, mutableState, function2, 7)

    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * Variants 1 and 2 return Unit after their side effects, and every other variant throws
     * instead of returning.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when(variant.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AndroidTextContextMenuToolbarProvider_androidKt")
        1 -> {
            val htmlSanitizer = first as Function0<Unit>
            val dataResident = second as Function0<Unit>
            val bundleRelease = third as Function0<Unit>
            p1 as Composer
            val i1 = p2 as Int
            // For i1 = 2, (2 and 3) equals 2 and the low bit is 0, so shouldExecute gets false and
            // 0 and may let the composer skip to the else branch, while i1 = 3 passes true.
            if (p1.shouldExecute(i1 and 3 != 2, i1 and 1)) {
                // The start and the end at the close of the body are checked against the same
                // flag, so a started trace event is always ended.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1024901350, i1, -1, "com.selrotec.util.BetaExpiredDialog.<anonymous> (BetaExpiryChecker.kt:196)")
                }

                // The cast in composable runs the card inside p1's composition with change flags
                // 0, and the three callbacks become the card content through ScreenLambda variant
                // 0.
                composable(p1) { Card(Modifier.fillMaxWidth().padding(16.dp), MaterialTheme.shapes.large, content = ScreenLambda(htmlSanitizer, dataResident, bundleRelease, 0) as @Composable ColumnScope.() -> Unit) }
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            } else {
                // Skipping keeps the composer's group positions aligned when the body does not
                // run.
                p1.skipToGroupEnd()
            }
            Unit
        }
        2 -> {
            // The two ints go to ClampedIntStateSuspendLambda together with both MutableIntStates,
            // launched on the main dispatcher context.
            Launcher.launch(first as CoroutineScope, MainDispatchers.main, null, ClampedIntStateSuspendLambda(p1 as Int, p2 as Int, second as MutableIntState, third as MutableIntState, null), 2)
            Unit
        }
        3 -> throw UnsupportedOperationException("library-internal: ContextMenuUiKt")
        4 -> throw UnsupportedOperationException("left out: FilmRollIntroContent dialog of another version")
        5 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridDslKt")
        6 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridDslKt")
        // Variants 7 to 12 belong to other versions of the camera-model picker, the roll selection
        // screen and the settings top bar, whose collaborators this tree doesn't hold.
        7 -> throw UnsupportedOperationException("left out: NativeCameraPickerScreen button of another version")
        8, 9, 10 -> throw UnsupportedOperationException("left out: CameraModelViewModel of another version")
        11 -> throw UnsupportedOperationException("left out: FilmRollEntry of another version")
        12 -> throw UnsupportedOperationException("left out: NativeSettingsActivity haze top bar of another version")
        13 -> {
            throw UnsupportedOperationException("library-internal: navigation-compose NavHost seekTo")
        }
        else -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState")
    }
}
