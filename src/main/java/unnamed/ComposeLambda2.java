/*
 * Packs two Compose content lambdas into one Function2 that takes a Composer and a change mask,
 * and the constructor used picks the kind. Kind 0, made from a Modifier, passes the color and
 * modifier to a cursor-handle composable. Kind 1, made from a Function0, draws an icon button that
 * runs that callback on click and shows a close icon in the stored color.
 */
package unnamed;

import androidx.compose.foundation.text.AndroidCursorHandle_androidKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda2 implements Function2 {
    /**
     * Only the constructors set this: 0 for the Modifier one and 1 for the Function0 one, and
     * target holds the matching object.
     */
    public final byte kind;
    public final Object target;
    public final long color;

    public ComposeLambda2(Modifier modifier, long j) {
        this.kind = 0;
        this.color = j;
        this.target = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return AndroidCursorHandle_androidKt.b(this.color, (Modifier) this.target, (Composer) obj, (Integer) obj2);
            default:
                Composer composer = (Composer) obj;
                int changed = ((Integer) obj2).intValue();
                // When the low two bits of the change mask equal 2, no input changed and the body
                // may be skipped. skipToGroupEnd then keeps the composer's group structure
                // consistent.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1489173934, changed, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous> (ContactSheetScreen.kt:1031)");
                    }
                    // The close-icon content is remembered under a fixed key, so it is reused
                    // across recompositions. The cast of target to Function0 holds only for kind
                    // 1.
                    IconButtonKt.IconButton((Function0) this.target, null, false, null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1411378864, true, new CloseIconComposable(this.color), composer, 54), composer, 1572864, 62);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }

    public ComposeLambda2(long j, Function0 function0) {
        this.kind = 1;
        this.target = function0;
        this.color = j;
    }
}
