/*
 * Packs the arguments of one of three Material 3 composable calls into a single two-argument
 * Compose lambda. kind records which constructor built it: 0 for an icon toggle button, 1 for a
 * switch, 2 for tooltip arguments. Three fields are typed Object so that each kind can store
 * different types in them. invoke never returns normally; each kind throws
 * UnsupportedOperationException naming a different library-internal member.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.IconToggleButtonColors;
import androidx.compose.material3.SwitchColors;
import androidx.compose.material3.SwitchKt;
import androidx.compose.material3.TooltipKt;
import androidx.compose.material3.TooltipState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.window.PopupPositionProvider;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ToggleButtonLambda implements Function2 {
    public final byte kind;
    /**
     * Holds onCheckedChange for kinds 0 and 1 but the PopupPositionProvider for kind 2; cast
     * according to kind before use.
     */
    public final Object onCheckedChange;
    /**
     * Holds IconToggleButtonColors for kind 0, SwitchColors for kind 1, and the tooltip Function3
     * for kind 2.
     */
    public final Object colors;
    /**
     * Holds the MutableInteractionSource for kinds 0 and 1, and the TooltipState for kind 2.
     */
    public final Object interactionSource;
    public final Modifier modifier;
    public final boolean checked;
    public final boolean enabled;
    public final Function2 content;
    public final int sizeFlagsA;
    public final int sizeFlagsB;

    /**
     * Switch form: content comes before enabled in the parameter list, unlike the icon-button
     * form.
     */
    public ToggleButtonLambda(boolean checked, Function1 onCheckedChange, Modifier modifier, Function2 content, boolean enabled, SwitchColors colors, MutableInteractionSource interactionSource, int sizeFlagsA, int sizeFlagsB) {
        this.kind = 1;
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.modifier = modifier;
        this.content = content;
        this.enabled = enabled;
        this.colors = colors;
        this.interactionSource = interactionSource;
        this.sizeFlagsA = sizeFlagsA;
        this.sizeFlagsB = sizeFlagsB;
    }

    public ToggleButtonLambda(boolean checked, Function1 onCheckedChange, Modifier modifier, boolean enabled, IconToggleButtonColors colors, MutableInteractionSource interactionSource, Function2 content, int sizeFlagsA, int sizeFlagsB) {
        this.kind = 0;
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.modifier = modifier;
        this.enabled = enabled;
        this.colors = colors;
        this.interactionSource = interactionSource;
        this.content = content;
        this.sizeFlagsA = sizeFlagsA;
        this.sizeFlagsB = sizeFlagsB;
    }

    /**
     * Tooltip form: positionProvider, tooltip and state go into the three Object fields.
     */
    public ToggleButtonLambda(PopupPositionProvider positionProvider, Function3 tooltip, TooltipState state, Modifier modifier, boolean checked, boolean enabled, Function2 content, int sizeFlagsA, int sizeFlagsB) {
        this.kind = 2;
        this.onCheckedChange = positionProvider;
        this.colors = tooltip;
        this.interactionSource = state;
        this.modifier = modifier;
        this.checked = checked;
        this.enabled = enabled;
        this.content = content;
        this.sizeFlagsA = sizeFlagsA;
        this.sizeFlagsB = sizeFlagsB;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch(this.kind) {
        case 0:
            throw new UnsupportedOperationException("library-internal: IconButtonKt.a");
        case 1:
            throw new UnsupportedOperationException("library-internal: SwitchKt.b");
        default:
            throw new UnsupportedOperationException("library-internal: TooltipKt.h");
        }
    }
}
