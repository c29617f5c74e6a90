/*
 * Captures the full argument set of a Material 3 segmented button call as a two-argument Compose
 * lambda that takes a composer and change flags. The constructor stores every argument unchanged.
 * invoke reads only kind and never returns normally. Kind 0 throws UnsupportedOperationException
 * naming one SegmentedButtonKt member, and every other value throws one naming another.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.MultiChoiceSegmentedButtonRowScope;
import androidx.compose.material3.SegmentedButtonColors;
import androidx.compose.material3.SegmentedButtonKt;
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SegmentedButtonLambda implements Function2 {
    /**
     * 0 picks the first invoke branch; any other byte, including negative ones, picks the default
     * branch.
     */
    public final byte kind;
    public final RowScope scope;
    public final boolean checked;
    public final Function onClick;
    public final Shape shape;
    public final Modifier modifier;
    public final boolean enabled;
    public final SegmentedButtonColors colors;
    public final BorderStroke border;
    public final PaddingValues contentPadding;
    public final MutableInteractionSource interactionSource;
    public final Function2 content;
    public final Function2 label;
    public final int index;
    public final int count;
    public final int total;

    /**
     * Parameter order follows the field order except for kind, which comes last here.
     */
    public SegmentedButtonLambda(RowScope scope, boolean checked, Function onClick, Shape shape, Modifier modifier, boolean enabled, SegmentedButtonColors colors, BorderStroke border, PaddingValues contentPadding, MutableInteractionSource interactionSource, Function2 content, Function2 label, int index, int count, int total, byte kind) {
        this.kind = kind;
        this.scope = scope;
        this.checked = checked;
        this.onClick = onClick;
        this.shape = shape;
        this.modifier = modifier;
        this.enabled = enabled;
        this.colors = colors;
        this.border = border;
        this.contentPadding = contentPadding;
        this.interactionSource = interactionSource;
        this.content = content;
        this.label = label;
        this.index = index;
        this.count = count;
        this.total = total;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch(this.kind) {
        case 0:
            throw new UnsupportedOperationException("library-internal: SegmentedButtonKt.c");
        default:
            throw new UnsupportedOperationException("library-internal: SegmentedButtonKt.h");
        }
    }
}
