/*
 * When invoked with a Composer, re-calls CardMotionUtils.ContactSheetCropAdjustBar with the
 * captured value, content, onAction and modifier, and returns Unit.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableContent implements Function2 {
    public final float value;
    public final Function1 content;
    public final Function0 onAction;
    public final Modifier modifier;
    public final int flags;

    public ComposableContent(float value, Function1 content, Function0 onAction, Modifier modifier, int flags) {
        this.value = value;
        this.content = content;
        this.onAction = onAction;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        ((Integer) changed).intValue();
        // The incoming changed argument is unboxed but ignored; the call reuses the captured flags
        // with bit 1 set, adjusted by updateChangedFlags.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        CardMotionUtils.ContactSheetCropAdjustBar(this.value, this.content, this.onAction, this.modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
