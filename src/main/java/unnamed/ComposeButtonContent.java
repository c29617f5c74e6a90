/*
 * A composable lambda object serving three layouts chosen by kind: 0 for an icon toggle button, 1
 * for a vertical lazy list, and any other value for a horizontal lazy list. Its generic fields are
 * shared by all variants and cast back to the variant's own types inside invoke. invoke takes the
 * Composer and the integer changed flags from the composition runtime.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.IconToggleButtonColors;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeButtonContent implements Function2 {
    /**
     * Picks the branch in invoke; the toggle-button constructor always sets 0, while the lazy-list
     * constructor stores whatever the caller passes.
     */
    public final byte kind;
    public final Modifier modifier;
    /**
     * A LazyListState for the list variants, a Shape for the toggle button.
     */
    public final Object stateOrShape;
    /**
     * PaddingValues for lists, IconToggleButtonColors for the button.
     */
    public final Object paddingOrColors;
    /**
     * The checked state for the button, the reverse-layout flag for lists.
     */
    public final boolean checkedOrReversed;
    /**
     * The list's Arrangement, vertical or horizontal to match kind, or the button's BorderStroke.
     */
    public final Object arrangementOrBorder;
    /**
     * The list's cross-axis Alignment, or the button's MutableInteractionSource.
     */
    public final Object alignmentOrInteractions;
    /**
     * The FlingBehavior for lists; for the button, its Function2 content lambda.
     */
    public final Object flingOrContent;
    public final boolean enabled;
    /**
     * The content builder for lists; onCheckedChange for the button.
     */
    public final Function1 callback;
    /**
     * changed and defaults carry the caller's recomposition and default-argument bit masks
     * unchanged.
     */
    public final int changed;
    public final int defaults;

    /**
     * Lazy-list form: pass kind 1 for a vertical list or another non-zero value for a horizontal
     * one, because invoke casts arrangement and alignment to the types of the matching axis.
     */
    public ComposeButtonContent(Modifier modifier, LazyListState state, PaddingValues padding, boolean reversed, Object arrangement, Object alignment,
            FlingBehavior fling, boolean enabled, Function1 content, int changed, int defaults, byte kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.stateOrShape = state;
        this.paddingOrColors = padding;
        this.checkedOrReversed = reversed;
        this.arrangementOrBorder = arrangement;
        this.alignmentOrInteractions = alignment;
        this.flingOrContent = fling;
        this.enabled = enabled;
        this.callback = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Icon-toggle-button form; kind is fixed at 0 so invoke casts the fields to the button's
     * types.
     */
    public ComposeButtonContent(boolean checked, Function1 onCheckedChange, Modifier modifier, boolean enabled, Shape shape, IconToggleButtonColors colors, BorderStroke border,
            MutableInteractionSource interactionSource, Function2 content, int changed, int defaults) {
        this.kind = 0;
        this.checkedOrReversed = checked;
        this.callback = onCheckedChange;
        this.modifier = modifier;
        this.enabled = enabled;
        this.stateOrShape = shape;
        this.paddingOrColors = colors;
        this.arrangementOrBorder = border;
        this.alignmentOrInteractions = interactionSource;
        this.flingOrContent = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final Object invoke(Object p10, Object p11) {
        switch (this.kind) {
            case 0: {
                Shape shape = (Shape) this.stateOrShape;
                IconToggleButtonColors iconToggleButtonColors = (IconToggleButtonColors) this.paddingOrColors;
                BorderStroke borderStroke = (BorderStroke) this.arrangementOrBorder;
                MutableInteractionSource mutableInteractionSource = (MutableInteractionSource) this.alignmentOrInteractions;
                Function2 function2 = (Function2) this.flingOrContent;
                Composer composer = (Composer) p10;
                // p10 is the Composer and p11 the boxed changed flags.
                int intValue = (Integer) p11;
                throw new UnsupportedOperationException("library-internal: IconButtonKt.l");
            }
            case 1: {
                LazyListState lazyListState = (LazyListState) this.stateOrShape;
                PaddingValues paddingValues = (PaddingValues) this.paddingOrColors;
                Arrangement.Vertical vertical = (Arrangement.Vertical) this.arrangementOrBorder;
                Alignment.Horizontal horizontal = (Alignment.Horizontal) this.alignmentOrInteractions;
                FlingBehavior flingBehavior = (FlingBehavior) this.flingOrContent;
                Composer composer = (Composer) p10;
                int intValue = (Integer) p11;
                throw new UnsupportedOperationException("library-internal: LazyDslKt.e");
            }
            default: {
                // The same casts as the vertical branch, with the axes swapped to
                // Arrangement.Horizontal and Alignment.Vertical.
                LazyListState lazyListState2 = (LazyListState) this.stateOrShape;
                PaddingValues paddingValues2 = (PaddingValues) this.paddingOrColors;
                Arrangement.Horizontal horizontal2 = (Arrangement.Horizontal) this.arrangementOrBorder;
                Alignment.Vertical vertical2 = (Alignment.Vertical) this.alignmentOrInteractions;
                FlingBehavior flingBehavior2 = (FlingBehavior) this.flingOrContent;
                Composer composer = (Composer) p10;
                int intValue = (Integer) p11;
                throw new UnsupportedOperationException("library-internal: LazyDslKt.c");
            }
        }
    }
}
