/*
 * Stores a container color, an expanded flag, a header function and a $$changed int; invoke
 * ignores both arguments and throws UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WideNavigationRailContent implements Function2 {
    public final int $$changed;
    public final long $containerColor;
    public final boolean $expanded;
    public final Function1 $header;

    /**
     * Arguments arrive as int, long, boolean, Function1 and are stored as $$changed,
     * $containerColor, $expanded, $header.
     */
    public WideNavigationRailContent(int i, long j, boolean z, Function1 function1) {
        this.$containerColor = j;
        this.$header = function1;
        this.$expanded = z;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        throw new UnsupportedOperationException("library-internal: WideNavigationRailKt.m");
    }
}
