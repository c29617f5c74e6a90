/*
 * Captures the arguments of one of three Compose calls in a single Function2 class, and the
 * constructor used fixes variant: 0 for the popup form, 1 for the drawer form, 2 for the slider
 * form. The Object fields hold differently typed values per variant, so their meaning depends on
 * which constructor ran.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.material3.DrawerState;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.window.PopupProperties;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambdaWrapper3
        implements Function2 {

    public final byte variant;
    public final Object leading;
    public final Object trailing;
    public final Object content;
    public final Modifier modifier;
    public final boolean enabled;
    public final long token;
    public final int changed;
    public final int changedDefault;

    /**
     * Variant 1: leading is a Function2, trailing the DrawerState, content a second Function2.
     */
    public ComposeLambdaWrapper3(Function2 function2, Modifier modifier, DrawerState drawerState, boolean bl, long l, Function2 function22, int n, int n2) {
        this.variant = 1;
        this.leading = function2;
        this.modifier = modifier;
        this.trailing = drawerState;
        this.enabled = bl;
        this.token = l;
        this.content = function22;
        this.changed = n;
        this.changedDefault = n2;
    }

    /**
     * Variant 0: leading is a Function0, trailing the PopupProperties, content a Function3.
     */
    public ComposeLambdaWrapper3(boolean bl, Function0 function0, Modifier modifier, long l, PopupProperties popupProperties, Function3 function3, int n, int n2) {
        this.variant = 0;
        this.enabled = bl;
        this.leading = function0;
        this.modifier = modifier;
        this.token = l;
        this.trailing = popupProperties;
        this.content = function3;
        this.changed = n;
        this.changedDefault = n2;
    }

    /**
     * Variant 2: leading is the SliderDefaults, trailing the MutableInteractionSource, content the
     * SliderColors.
     */
    public ComposeLambdaWrapper3(SliderDefaults sliderDefaults, MutableInteractionSource mutableInteractionSource, Modifier modifier, SliderColors sliderColors, boolean bl, long l, int n, int n2) {
        this.variant = 2;
        this.leading = sliderDefaults;
        this.trailing = mutableInteractionSource;
        this.modifier = modifier;
        this.content = sliderColors;
        this.enabled = bl;
        this.token = l;
        this.changed = n;
        this.changedDefault = n2;
    }

    /**
     * Ignores both arguments. Variants 0 and 1 throw from their cases and variant 2 reaches the
     * final throw, so each call ends in UnsupportedOperationException with a message naming that
     * variant's call.
     */
    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.variant) {
            case 0: {
                throw new UnsupportedOperationException("library-internal: AndroidMenu_androidKt.c");
            }
            case 1: {
                throw new UnsupportedOperationException("library-internal: NavigationDrawerKt.D");
            }
        }
        throw new UnsupportedOperationException("library-internal: SliderDefaults.h");
    }
}
