/*
 * Keeps a full set of Material 3 chip arguments together with Compose's changed and default flag
 * words, and is meant to be called with a Composer and a boxed int flag value. The variant byte
 * picks the branch: 0 takes the first branch, and every other value takes the default branch. Each
 * branch casts its two arguments and then throws UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.ChipColors;
import androidx.compose.material3.ChipElevation;
import androidx.compose.material3.ChipKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Re-invokes a chip composable with its captured arguments; the variant selects which chip.
 */
public final class ChipContentLambda implements Function2 {
    /**
     * Only 0 is tested by invoke. Any other value, negative bytes included, goes to the default
     * branch.
     */
    public final byte variant;
    public final Function0 onClick;
    public final Function2 label;
    public final Modifier modifier;
    public final boolean enabled;
    public final Function2 leadingIcon;
    public final Shape shape;
    public final ChipColors colors;
    public final ChipElevation elevation;
    public final BorderStroke border;
    public final MutableInteractionSource interactionSource;
    /**
     * Passed in unchanged from the constructor, as Compose's changed-parameter bit word for the
     * captured call.
     */
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * The variant is the last parameter, but it is stored first. All fields are final, so each
     * instance stays bound to one variant and one argument set.
     */
    public ChipContentLambda(Function0 onClick, Function2 label, Modifier modifier, boolean enabled, Function2 leadingIcon, Shape shape, ChipColors colors, ChipElevation elevation, BorderStroke border, MutableInteractionSource interactionSource, int changedFlags, int defaultFlags, byte variant) {
        this.variant = variant;
        this.onClick = onClick;
        this.label = label;
        this.modifier = modifier;
        this.enabled = enabled;
        this.leadingIcon = leadingIcon;
        this.shape = shape;
        this.colors = colors;
        this.elevation = elevation;
        this.border = border;
        this.interactionSource = interactionSource;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        switch(this.variant) {
            case 0: {
                Composer composer = (Composer)composerArg;
                // Compose passes the flag argument boxed, so it is unboxed through Number rather
                // than cast to Integer.
                int flags = ((Number)flagsArg).intValue();
                throw new UnsupportedOperationException("library-internal: ChipKt.c");
            }
            default: {
                Composer composer = (Composer)composerArg;
                int flags = ((Number)flagsArg).intValue();
                throw new UnsupportedOperationException("library-internal: ChipKt.k");
            }
        }
    }
}
