/*
 * Bundles a content Function2, an int of flags and a byte selector into one Function2. invoke
 * casts its arguments to a Composer and an int, then switches on the selector, and every branch,
 * including the default, throws UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;

import kotlin.jvm.functions.Function2;

public final class ComposeSwitchLambda2 implements Function2
{
    /**
     * Values 0, 1 and 2 have their own cases; any other value falls to the default.
     */
    public final byte kind;
    public final Function2 content;
    public final int flags;

    public ComposeSwitchLambda2(final Function2 content, final int flags, final byte kind) {
        this.kind = kind;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        // Unboxing runs before the switch, so a null or non-Integer second argument throws before
        // any branch is reached.
        final int intValue = (int)o2;
        switch (this.kind) {
            default: {
                throw new UnsupportedOperationException("library-internal: SelectionContainerKt.j");
            }
            case 2: {
                throw new UnsupportedOperationException("library-internal: EffectsKt.a");
            }
            case 1: {
                throw new UnsupportedOperationException("library-internal: DefaultTextContextMenuDropdownProvider_androidKt.h");
            }
            case 0: {
                throw new UnsupportedOperationException("library-internal: BasicSecureTextFieldKt.d");
            }
        }
    }
}
