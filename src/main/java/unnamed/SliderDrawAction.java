/*
 * Function2 that takes a DrawScope and an Offset and dispatches to one of five branches according
 * to the kind byte fixed at construction. The slider colors and the enabled flag are captured at
 * construction for those branches.
 */
package unnamed;

import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function2;

public final class SliderDrawAction implements Function2 {
    public final boolean enabled;

    public final SliderColors colors;

    public final byte kind;

    /**
     * Kinds 0 to 3 each select their own branch, and any other value takes the default branch.
     */
    public SliderDrawAction(SliderColors sliderColors, boolean z, byte b) {
        this.kind = b;
        this.colors = sliderColors;
        this.enabled = z;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        DrawScope drawScope = (DrawScope) obj;
        Offset offset = (Offset) obj2;
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.t");
            case 1:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.x");
            case 2:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.v");
            case 3:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.g");
            default:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.s");
        }
    }
}
