/*
 * A no-argument function whose two constructors store their arguments in shared first, second and
 * third slots plus a flag, and set kind to 0 or 1 to record which constructor was used. A call
 * branches on kind, and each branch throws an UnsupportedOperationException, so it never returns a
 * value.
 */
package unnamed;

import androidx.compose.material3.NavigationItemKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.text.TextStyle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ThunkLambda implements Function0 {
    public final byte kind;
    public final boolean flag;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * With kind 0, first holds a MutableState, second a String and third a Function1.
     */
    public ThunkLambda(MutableState mutableState, String str, Function1 function1, boolean z) {
        this.kind = (byte) 0;
        this.first = mutableState;
        this.second = str;
        this.third = function1;
        this.flag = z;
    }

    /**
     * With kind 1, first and second hold TextStyles and third holds a State.
     */
    public ThunkLambda(boolean z, TextStyle textStyle, TextStyle textStyle2, State state) {
        this.kind = (byte) 1;
        this.flag = z;
        this.first = textStyle;
        this.second = textStyle2;
        this.third = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ExposedDropdownMenuBox scope.i");
            default:
                throw new UnsupportedOperationException("library-internal: NavigationItemKt.p");
        }
    }
}
