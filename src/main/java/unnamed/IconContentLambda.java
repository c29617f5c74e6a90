/*
 * Compose content lambda that captures an icon source, a content description, a modifier, a tint
 * and recomposition flags, and dispatches on a one-byte tag when invoked.
 */
package unnamed;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function2;

public final class IconContentLambda implements Function2 {
    public final byte type;
    /**
     * Typed as Object so one class can carry any icon source type; the tag tells which kind it is.
     */
    public final Object icon;
    public final String contentDescription;
    public final Modifier modifier;
    /**
     * Packed colour value held as a long and stored unchanged.
     */
    public final long tint;
    public final int changed;
    public final int changedDefault;

    /**
     * The caller picks the tag; only 0 and 1 are matched explicitly in invoke.
     */
    public IconContentLambda(Object icon, String description, Modifier modifier, long tint, int changed, int changedDefault, byte type) {
        this.type = type;
        this.icon = icon;
        this.contentDescription = description;
        this.modifier = modifier;
        this.tint = tint;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override
    public final Object invoke(Object composer, Object changedValue) {
        // The second Function2 argument must be a boxed Integer; any other type throws
        // ClassCastException and null throws NullPointerException.
        int intValue = ((Integer) changedValue).intValue();
        Object iconValue = this.icon;
        String description = this.contentDescription;
        Modifier iconModifier = this.modifier;
        int changedFlags = this.changed;
        int defaultFlags = this.changedDefault;
        // Tags 0 and 1 have their own branches; every other value, negatives included, takes the
        // default branch.
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("library-internal: IconKt.d");
            case 1:
                throw new UnsupportedOperationException("library-internal: IconKt.e");
            default:
                throw new UnsupportedOperationException("library-internal: IconKt.b");
        }
    }
}
