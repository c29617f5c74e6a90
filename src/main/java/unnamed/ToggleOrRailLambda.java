/*
 * Function2 composable lambda that serves two call sites through one set of fields, selected by
 * variant. The first constructor sets variant 0 for an icon toggle button, and the second sets
 * variant 1 for a wide navigation rail. The two variants share fields, so several fields hold a
 * different kind of value per variant, which is why onClick, colors, color and interactionSource
 * are typed Object. invoke casts the composer and the changed flag, then throws
 * UnsupportedOperationException for both variants.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.IconToggleButtonColors;
import androidx.compose.material3.WideNavigationRailColors;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleOrRailLambda implements Function2 {
    public final byte variant;
    public final Modifier modifier;
    public final boolean enabled;
    public final boolean selectedState;
    /**
     * Variant 0 stores the Function1 click handler here, and variant 1 stores the
     * WideNavigationRailColors.
     */
    public final Object onClick;
    public final Shape selectedShape;
    public final Function2 content;
    /**
     * Variant 0 stores IconToggleButtonColors here, and variant 1 stores the WindowInsets.
     */
    public final Object colors;
    /**
     * Variant 0 stores the BorderStroke here, and variant 1 stores the Arrangement.Vertical.
     */
    public final Object color;
    /**
     * Variant 0 stores the MutableInteractionSource here, and variant 1 stores the header
     * Function2.
     */
    public final Object interactionSource;
    public final int changed;

    public ToggleOrRailLambda(boolean enabled, Function1 onClick, Modifier modifier, boolean selectedState, Shape selectedShape, IconToggleButtonColors colors, BorderStroke color, MutableInteractionSource interactionSource, Function2 content, int changed) {
        this.variant = 0;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.selectedState = selectedState;
        this.selectedShape = selectedShape;
        this.colors = colors;
        this.color = color;
        this.interactionSource = interactionSource;
        this.content = content;
        this.changed = changed;
    }

    /**
     * Rail form. Its arguments map onto fields differently from the toggle form, so any reader of
     * onClick, colors, color or interactionSource must cast according to variant.
     */
    public ToggleOrRailLambda(Modifier modifier, boolean enabled, boolean selectedState, WideNavigationRailColors railColors, Shape selectedShape, Function2 content, WindowInsets windowInsets, Arrangement.Vertical arrangement, Function2 header, int changed) {
        this.variant = 1;
        this.modifier = modifier;
        this.enabled = enabled;
        this.selectedState = selectedState;
        this.onClick = railColors;
        this.selectedShape = selectedShape;
        this.content = content;
        this.colors = windowInsets;
        this.color = arrangement;
        this.interactionSource = header;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.variant) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // The unboxing cast throws NullPointerException if changedArg is null, or
                // ClassCastException if it is not an Integer, before the exception below is
                // reached.
                int changedFlags = (Integer) changedArg;
                throw new UnsupportedOperationException("library-internal: IconButtonKt.r");
            }
            // Any variant other than 0 takes this branch, including the 1 set by the rail
            // constructor.
            default: {
                Composer composer = (Composer) composerArg;
                int changedFlags = (Integer) changedArg;
                throw new UnsupportedOperationException("library-internal: WideNavigationRailKt.c");
            }
        }
    }
}
