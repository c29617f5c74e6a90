/*
 * A Kotlin function object that carries a Placeable and a kind byte. invoke selects one of 16
 * branches by kind, 0 through 14 plus a default for any other value. Every branch throws
 * UnsupportedOperationException with a message that names a Compose, Material 3 or Coil layout
 * member, so no call returns a value.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.LazyLayoutBeyondBoundsProviderModifierNode;
import androidx.compose.foundation.text.TextFieldSizeKt;
import androidx.compose.foundation.text.input.internal.TextFieldTextLayoutModifierNode;
import androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode;
import androidx.compose.foundation.text.modifiers.TextStringSimpleNode;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.BadgeKt;
import androidx.compose.material3.ClockFaceSizeModifier;
import androidx.compose.material3.DragHandleKt;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.material3.TooltipKt;
import androidx.compose.material3.internal.TextFieldImplKt;
import androidx.compose.ui.layout.Placeable;

import coil.compose.ConstraintsSizeResolver;
import coil.compose.ContentPainterNode;

import kotlin.jvm.functions.Function1;

public final class PlacementBlock implements Function1 {
    /**
     * Set once at construction; any value outside 0 to 14, negatives included, falls to the
     * default branch.
     */
    public final byte kind;
    public final Placeable placeable;

    public PlacementBlock(Placeable placeable, byte b) {
        this.kind = b;
        this.placeable = placeable;
    }

    @Override
    public final Object invoke(Object obj) {
        // Switches on the byte: for example, kind 7 throws with the beyond-bounds modifier
        // message, and kind 15 or -1 throws with the tooltip one.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AppBarKt.y");
            case 1:
                throw new UnsupportedOperationException("library-internal: BadgeKt.d");
            case 2:
                throw new UnsupportedOperationException("library-internal: ClockFaceSizeModifier.a");
            case 3:
                throw new UnsupportedOperationException("library-internal: ConstraintsSizeResolver.a");
            case 4:
                throw new UnsupportedOperationException("library-internal: ContentPainterNode.a");
            case 5:
                throw new UnsupportedOperationException("library-internal: DragHandleKt.c");
            case 6:
                throw new UnsupportedOperationException("library-internal: ExposedDropdownMenuBox scope.g");
            case 7:
                throw new UnsupportedOperationException("library-internal: LazyLayoutBeyondBoundsProviderModifierNode.a");
            case 8:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.o");
            case 9:
                throw new UnsupportedOperationException("library-internal: SliderDefaults.p");
            case 10:
                throw new UnsupportedOperationException("library-internal: TextAnnotatedStringNode.b");
            case 11:
                throw new UnsupportedOperationException("library-internal: TextFieldImplKt.b");
            case 12:
                throw new UnsupportedOperationException("library-internal: TextFieldSizeKt.b");
            case 13:
                throw new UnsupportedOperationException("library-internal: TextFieldTextLayoutModifierNode.a");
            case 14:
                throw new UnsupportedOperationException("library-internal: TextStringSimpleNode.c");
            // Catches every kind other than 0 to 14, such as 15, 100 or -3.
            default:
                throw new UnsupportedOperationException("library-internal: TooltipKt.d");
        }
    }
}
