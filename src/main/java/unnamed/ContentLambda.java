/*
 * Compose content lambda that captures a content object, a modifier, a callback and recomposition
 * flags, and picks its behaviour at invocation from a one-byte tag. The first constructor takes
 * the tag from its caller, and the TimePickerDialogDefaults constructor fixes it at 2, which
 * reaches the default branch.
 */
package unnamed;

import androidx.compose.material3.AppBarColumnKt;
import androidx.compose.material3.AppBarRowKt;
import androidx.compose.material3.TimePickerDialogDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ContentLambda implements Function2 {
    public final byte type;
    public final Object content;
    /**
     * Stores a Function1 from the first constructor or a Function0 from the second under the
     * shared Function type, so the tag decides which arity a reader may assume.
     */
    public final Function callback;
    public final int flags;
    public final Modifier modifier;
    public final int changed;
    public final int defaultFlags;

    /**
     * The caller supplies the tag; 0 and 1 are matched explicitly in invoke and any other value
     * takes the default branch.
     */
    public ContentLambda(Function3 content, Modifier modifier, int flags, Function1 callback, int changed, int defaultFlags, byte type) {
        this.type = type;
        this.content = content;
        this.modifier = modifier;
        this.flags = flags;
        this.callback = callback;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Stores the TimePickerDialogDefaults in content and the Function0 in callback; note that the
     * parameter order here differs from the first constructor.
     */
    public ContentLambda(TimePickerDialogDefaults timePickerDialogDefaults, Function0 function0, int flags, Modifier modifier, int changed, int defaultFlags) {
        this.type = (byte) 2;
        this.content = timePickerDialogDefaults;
        this.callback = function0;
        this.flags = flags;
        this.modifier = modifier;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changedValue) {
        // Function2's second argument must be a boxed Integer: any other type throws
        // ClassCastException and null throws NullPointerException before any branch runs.
        int intValue = ((Integer) changedValue).intValue();
        Function callbackValue = this.callback;
        Object contentValue = this.content;
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AppBarColumnKt.a");
            case 1:
                throw new UnsupportedOperationException("library-internal: AppBarRowKt.a");
            default:
                throw new UnsupportedOperationException("library-internal: TimePickerDialogDefaults.b");
        }
    }
}
