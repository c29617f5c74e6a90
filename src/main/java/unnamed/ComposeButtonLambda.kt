/*
 * Two-argument function object whose behaviour is chosen by kind, with its four Any fields cast to
 * different types per kind, so every constructor call must pair kind with matching field types.
 * Kind 0 passes the fields, composer and flags to BasicTextContextMenuProviderKt.e; kinds 1 and 2
 * emit a TextButton whose click action is a remembered ModeRunnable; any other kind treats p1 as a
 * saved flag and p2 as a film id and counts finished downloads. The secondary constructor always
 * yields kind 2.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProviderKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.material3.ButtonKt
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.FilmModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref

class ComposeButtonLambda(
    val callback: Any,
    val state: Any,
    val onChange: Any,
    val model: Any,
    val kind: Byte,
) : Function2<Any?, Any?, Any?> {
    /**
     * Parameter order differs from field order: state becomes the second field and onChange the
     * third, which is what the kind 2 branch casts them back from.
     */
    constructor(
        callback: Function0<*>,
        onChange: Function1<*, *>,
        model: FilmModel,
        state: MutableState<*>,
    ) : this(callback, state, onChange, model, 2)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind.toInt()) {
            0 -> BasicTextContextMenuProviderKt.e(
                callback as Modifier,
                state as MutableState<*>,
                onChange as Function2<*, *, *>,
                model as BasicTextContextMenuProvider,
                p1 as Composer,
                p2 as Int,
            )
            1 -> {
                val context = callback as Context
                val playFlag = state as MutableState<*>
                val crashState = onChange as MutableState<*>
                val showMenuState = model as MutableState<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                // Example: flags 2 gives false and a bit 0 of 0, letting the composer report the
                // group as skippable so skipToGroupEnd runs; flags 0, 1 or 3 pass true.
                if (composer.shouldExecute(flags and 3 != 2, flags and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -1667307117,
                            flags,
                            -1,
                            "com.selrotec.ui.navigation.SelrotecNavGraph.<anonymous>.<anonymous>.<anonymous> (SelrotecNavGraph.kt:587)",
                        )
                    }
                    // The action is rebuilt only when context is a different instance or nothing
                    // is stored yet; otherwise the stored ModeRunnable is reused, and the three
                    // MutableState fields are not compared, so swapping them alone keeps the old
                    // action.
                    val launch = composer.changedInstance(context)
                    val rememberedLaunch = composer.rememberedValue()
                    val action = if (launch || rememberedLaunch == Composer.Empty) {
                        ModeRunnable(context, playFlag, crashState, showMenuState).also {
                            composer.updateRememberedValue(it)
                        }
                    } else {
                        rememberedLaunch
                    }
                    ButtonKt.TextButton(
                        action as Function0<*>,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ComposableConstants.textButtonContent as Function3<*, *, *, *>,
                        composer,
                        805306368,
                        510,
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // A skipped pass emits nothing and leaves the remembered action as stored.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val callback = callback as Function0<*>
                val onStart = onChange as Function1<*, *>
                val localModel = model as FilmModel
                val state = state as MutableState<*>
                val composer = p1 as Composer
                val flags = p2 as Int
                if (composer.shouldExecute(flags and 3 != 2, flags and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            766689035,
                            flags,
                            -1,
                            "com.selrotec.ui.filmroll.NativeCameraPickerScreen.<anonymous>.<anonymous>.<anonymous> (NativeCameraModelPickerView.kt:487)",
                        )
                    }
                    // Changes to callback or onStart, or a different model instance, rebuild the
                    // action; all three checks run because Boolean.or evaluates both sides, and
                    // state is not compared.
                    val update = composer.changed(callback)
                        .or(composer.changed(onStart))
                        .or(composer.changedInstance(localModel))
                    val rememberedOnStart = composer.rememberedValue()
                    val action = if (update || rememberedOnStart == Composer.Empty) {
                        ModeRunnable(callback, onStart, localModel, state, 6).also {
                            composer.updateRememberedValue(it)
                        }
                    } else {
                        rememberedOnStart
                    }
                    ButtonKt.TextButton(
                        action as Function0<*>,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ComposeLambdaHolder.textButtonContent as Function3<*, *, *, *>,
                        composer,
                        805306368,
                        510,
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Counters live in shared IntRefs so successive calls accumulate: each call raises
                // completed, and a true addedToAlbum also raises downloaded. When completed equals
                // missing.size, pagination is unlocked and a toast reports downloaded. Example:
                // missing of size 3 with results true, false, true gives completed 3 and
                // downloaded 2 on the third call. With an empty list, or on calls after the match,
                // the equality never holds, so no toast appears.
                val completed = callback as Ref.IntRef
                val downloaded = state as Ref.IntRef
                val missing = onChange as ArrayList<*>
                val currentRoll = model as NativeFilmRollDetailActivity
                val addedToAlbum = p1 as Boolean
                val filmId = p2 as String
                completed.element++
                if (addedToAlbum) {
                    downloaded.element++
                }
                if (completed.element == missing.size) {
                    currentRoll.paginationLocked = false
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(
                        currentRoll,
                        "\u5df2\u4fdd\u5b58 ${downloaded.element} \u5f20\u5230\u76f8\u518c",
                        0,
                    ).show()
                }
                return Unit
            }
        }
    }
}
