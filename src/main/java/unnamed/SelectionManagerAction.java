/*
 * Binds a SelectionManager and a variant byte into a no-argument function. Every variant, 0 to 8
 * and the default, throws UnsupportedOperationException with its own message, so invoking it never
 * returns and the message shows which variant ran.
 */
package unnamed;

import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.foundation.text.selection.SelectionManagerKt;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt;

import kotlin.jvm.functions.Function0;

public final class SelectionManagerAction implements Function0 {
    public final byte variant;
    public final SelectionManager selectionManager;

    /**
     * The byte is stored unchecked, so 9 and above and all negative values select the default
     * branch.
     */
    public SelectionManagerAction(SelectionManager selectionManager, byte b) {
        this.variant = b;
        this.selectionManager = selectionManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        byte b = this.variant;
        SelectionManager selectionManager = this.selectionManager;
        // Variants 0 and 1 carry selection-container messages, 2 to 4 carry selection-manager
        // ones, 5 and 6 carry selection-manager-file ones, and 7 onward carry Android-specific
        // ones.
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SelectionContainerKt.h");
            case 1:
                throw new UnsupportedOperationException("library-internal: SelectionContainerKt.c");
            case 2:
                throw new UnsupportedOperationException("library-internal: SelectionManager.l");
            case 3:
                throw new UnsupportedOperationException("library-internal: SelectionManager.i");
            case 4:
                throw new UnsupportedOperationException("library-internal: SelectionManager.a");
            case 5:
                throw new UnsupportedOperationException("library-internal: SelectionManagerKt.c");
            case 6:
                throw new UnsupportedOperationException("library-internal: SelectionManagerKt.a");
            case 7:
                throw new UnsupportedOperationException("library-internal: SelectionManager_androidKt.i");
            case 8:
                throw new UnsupportedOperationException("library-internal: SelectionManager_androidKt.g");
            // Byte 9 and any byte not listed also reach this branch, so they all share one
            // message.
            default:
                throw new UnsupportedOperationException("library-internal: SelectionManager_androidKt.a");
        }
    }
}
