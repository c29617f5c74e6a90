/*
 * Function0 that picks an action on a text field selection manager by its kind byte, but invoke
 * throws UnsupportedOperationException in every case instead of returning. Each message names a
 * library-internal function, which identifies the kind that was requested.
 */
package unnamed;

import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.foundation.text.selection.TextFieldSelectionManagerKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt;

import kotlin.jvm.functions.Function0;

public final class TextSelectionDispatcher implements Function0 {

    /**
     * Fixed at construction; selects the branch in invoke.
     */
    public final byte kind;

    public final TextFieldSelectionManager manager;

    public TextSelectionDispatcher(TextFieldSelectionManager manager, byte kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {

        TextFieldSelectionManager manager = this.manager;

        // Kinds 0 to 4 name functions of TextFieldSelectionManagerKt. Any other kind falls through
        // to the inner switch.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.f");
            case 1:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.a");
            case 2:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.e");
            case 3:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.d");
            case 4:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManagerKt.b");
            default:
                // Kinds 5 and 6 name TextFieldSelectionManager_androidKt functions. Every other
                // value, negatives and values above 6 included, gets the final message.
                switch (this.kind) {
                    case 5:
                        throw new UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.h");
                    case 6:
                        throw new UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.e");
                    default:
                        throw new UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.b");
                }
        }
    }
}
