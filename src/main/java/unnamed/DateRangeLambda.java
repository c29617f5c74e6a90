/*
 * A Kotlin one-argument function that holds a two-argument function, a Long anchor and a kind
 * byte. invoke casts its argument to Long and then throws UnsupportedOperationException for kind 0
 * and for every other kind, so the held function is not called.
 */
package unnamed;

import androidx.compose.material3.DateRangeInputKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DateRangeLambda implements Function1 {
    public final byte kind;
    public final Function2 function;
    public final Long anchor;

    public DateRangeLambda(Function2 function2, Long l, byte b) {
        this.kind = b;
        this.function = function2;
        this.anchor = l;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Function2 function2 = this.function;
                Long l = this.anchor;
                // A non-Long argument fails here with ClassCastException before the throw below;
                // null passes the cast.
                Long l2 = (Long) obj;
                throw new UnsupportedOperationException("library-internal: DateRangeInputKt.c");
            default:
                Function2 function22 = this.function;
                Long l3 = this.anchor;
                Long l4 = (Long) obj;
                throw new UnsupportedOperationException("library-internal: DateRangeInputKt.a");
        }
    }
}
