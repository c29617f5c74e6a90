package unnamed;

import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;

import kotlin.jvm.functions.Function2;

public final class ComposeSwitchLambda2 implements Function2
{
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
        final int intValue = (int)o2;
        switch (this.kind) {
            default: {
                return SelectionContainerKt.j(this.content, this.flags, composer, intValue);
            }
            case 2: {
                return EffectsKt.a(this.content, this.flags, composer, intValue);
            }
            case 1: {
                return DefaultTextContextMenuDropdownProvider_androidKt.h(this.content, this.flags, composer, intValue);
            }
            case 0: {
                return BasicSecureTextFieldKt.d(this.content, this.flags, composer, intValue);
            }
        }
    }
}
