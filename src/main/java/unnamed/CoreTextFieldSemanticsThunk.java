/*
 * Binds a CoreTextFieldSemanticsModifierNode and a kind byte into a no-argument function. Invoking
 * it throws UnsupportedOperationException for every kind, with kind choosing which
 * library-internal node member the message names. Kinds 0 to 6 have their own messages and all
 * other values share the last one.
 */
package unnamed;

import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode;

import kotlin.jvm.functions.Function0;

public final class CoreTextFieldSemanticsThunk implements Function0 {
    public final byte kind;
    public final CoreTextFieldSemanticsModifierNode node;

    /**
     * Kind is not range-checked; 7 and any negative or larger byte land in the default branch.
     */
    public CoreTextFieldSemanticsThunk(CoreTextFieldSemanticsModifierNode coreTextFieldSemanticsModifierNode, byte kind) {
        this.kind = kind;
        node = coreTextFieldSemanticsModifierNode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        CoreTextFieldSemanticsModifierNode node = this.node;
        // No branch returns, so a caller of invoke receives the exception rather than a result.
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.g");
            case 1:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.a");
            case 2:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.j");
            case 3:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.h");
            case 4:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.m");
            case 5:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.i");
            case 6:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.f");
            default:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.k");
        }
    }
}
