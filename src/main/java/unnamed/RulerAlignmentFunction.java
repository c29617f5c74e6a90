/*
 * Function3 that takes a measure scope, a measurable and constraints, and holds a RectRulers plus
 * a type byte that picks which branch invoke follows.
 */
package unnamed;

import androidx.compose.foundation.layout.RulerAlignmentKt;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.layout.RectRulers;
import androidx.compose.ui.unit.Constraints;

import kotlin.jvm.functions.Function3;

public final class RulerAlignmentFunction implements Function3 {
    /**
     * Zero selects the first branch of invoke, and every other value selects the default one.
     */
    public final byte type;
    public final RectRulers rulers;

    public RulerAlignmentFunction(RectRulers rectRulers, byte b) {
        this.type = b;
        this.rulers = rectRulers;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Each argument is cast to its Compose layout type, so callers must pass scope, measurable
        // and constraints in this order or get ClassCastException.
        MeasureScope measureScope = (MeasureScope) obj;
        Measurable measurable = (Measurable) obj2;
        Constraints constraints = (Constraints) obj3;
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("library-internal: RulerAlignmentKt.e");
            default:
                throw new UnsupportedOperationException("library-internal: RulerAlignmentKt.a");
        }
    }
}
