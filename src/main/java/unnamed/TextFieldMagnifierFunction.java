/*
 * One-argument function tied to a text-field magnifier node, with the kind byte choosing between
 * two variants; invoking it with either kind throws UnsupportedOperationException without reading
 * its argument.
 */
package unnamed;

import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpSize;

import kotlin.jvm.functions.Function1;

public final class TextFieldMagnifierFunction implements Function1 {
    public final byte kind;
    public final TextFieldMagnifierNodeImpl28 magnifierNode;

    public TextFieldMagnifierFunction(TextFieldMagnifierNodeImpl28 textFieldMagnifierNodeImpl28, byte b) {
        this.kind = b;
        this.magnifierNode = textFieldMagnifierNodeImpl28;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        TextFieldMagnifierNodeImpl28 textFieldMagnifierNodeImpl28 = this.magnifierNode;
        // Kind 0 throws with one message and every other kind with the other, so the kind only
        // changes the error text.
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: TextFieldMagnifierNodeImpl28.b");
            default:
                throw new UnsupportedOperationException("library-internal: TextFieldMagnifierNodeImpl28.a");
        }
    }
}
