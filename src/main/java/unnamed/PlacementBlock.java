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
import androidx.compose.material3.ExposedDropdownMenuKt$ExposedDropdownMenuBox$scope$1$1;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.material3.TooltipKt;
import androidx.compose.material3.internal.TextFieldImplKt;
import androidx.compose.ui.layout.Placeable;

import coil.compose.ConstraintsSizeResolver;
import coil.compose.ContentPainterNode;

import kotlin.jvm.functions.Function1;

/**
 * Placement block for one Placeable: kind picks which layout's placement routine runs, each
 * receiving the captured placeable and the scope passed in. The argument must be a
 * Placeable.PlacementScope, and the routine's result is returned unchanged.
 */
public final class PlacementBlock implements Function1 {
    public final byte kind;
    public final Placeable placeable;

    public PlacementBlock(Placeable placeable, byte b) {
        this.kind = b;
        this.placeable = placeable;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return AppBarKt.y(this.placeable, (Placeable.PlacementScope) obj);
            case 1:
                return BadgeKt.d(this.placeable, (Placeable.PlacementScope) obj);
            case 2:
                return ClockFaceSizeModifier.a(this.placeable, (Placeable.PlacementScope) obj);
            case 3:
                return ConstraintsSizeResolver.a(this.placeable, (Placeable.PlacementScope) obj);
            case 4:
                return ContentPainterNode.a(this.placeable, (Placeable.PlacementScope) obj);
            case 5:
                return DragHandleKt.c(this.placeable, (Placeable.PlacementScope) obj);
            case 6:
                return ExposedDropdownMenuKt$ExposedDropdownMenuBox$scope$1$1.g(this.placeable, (Placeable.PlacementScope) obj);
            case 7:
                return LazyLayoutBeyondBoundsProviderModifierNode.a(this.placeable, (Placeable.PlacementScope) obj);
            case 8:
                return SliderDefaults.o(this.placeable, (Placeable.PlacementScope) obj);
            case 9:
                return SliderDefaults.p(this.placeable, (Placeable.PlacementScope) obj);
            case 10:
                return TextAnnotatedStringNode.b(this.placeable, (Placeable.PlacementScope) obj);
            case 11:
                return TextFieldImplKt.b(this.placeable, (Placeable.PlacementScope) obj);
            case 12:
                return TextFieldSizeKt.b(this.placeable, (Placeable.PlacementScope) obj);
            case 13:
                return TextFieldTextLayoutModifierNode.a(this.placeable, (Placeable.PlacementScope) obj);
            case 14:
                return TextStringSimpleNode.c(this.placeable, (Placeable.PlacementScope) obj);
            // Kind 15 and any value outside 0 to 14 land here.
            default:
                return TooltipKt.d(this.placeable, (Placeable.PlacementScope) obj);
        }
    }
}
