/*
 * Two-argument Compose lambda whose behaviour is picked by kind: kinds 0 and 1 throw
 * UnsupportedOperationException, and any other kind composes a Text showing the string held in
 * state. The composer and the change flags arrive as the two untyped arguments.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.IntRect;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeLambdaWrapper implements Function2 {
    public final byte kind;

    public final MutableState state;

    public ComposeLambdaWrapper(MutableState mutableState, byte kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object secondObj) {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AndroidMenu_androidKt");
            case 1:
                throw new UnsupportedOperationException("library-internal: ExposedDropdownMenuBoxScope");
            default:
                Composer composer = (Composer) obj;
                int changed = (Integer) secondObj;
                // When the low two bits of changed equal 2 and shouldExecute returns false, the
                // body is not run and the group is skipped with skipToGroupEnd.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1436860206, changed, -1, "com.selrotec.ui.navigation.SelrotecNavGraph.<anonymous>.<anonymous>.<anonymous> (SelrotecNavGraph.kt:577)");
                    }
                    // The state is read inside composition, so a later change to its value makes
                    // this Text recompose.
                    String str = (String) state.getValue();
                    TextKt.Text_Nvy7gAk(str, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return Unit.INSTANCE;
                }
                composer.skipToGroupEnd();
                return Unit.INSTANCE;
        }
    }
}
