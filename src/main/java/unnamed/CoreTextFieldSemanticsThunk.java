package unnamed;

import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode;

import kotlin.jvm.functions.Function0;

/**
 * Holds one node and picks which of its static accessors to call by kind, so one class serves
 * several callbacks.
 */
public final class CoreTextFieldSemanticsThunk implements Function0 {
    public final byte kind;
    public final CoreTextFieldSemanticsModifierNode node;

    public CoreTextFieldSemanticsThunk(CoreTextFieldSemanticsModifierNode coreTextFieldSemanticsModifierNode, byte kind) {
        this.kind = kind;
        node = coreTextFieldSemanticsModifierNode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        CoreTextFieldSemanticsModifierNode node = this.node;
        // Kinds 0 and 4 return the accessor result as is; every other kind returns a boxed
        // Boolean. Any kind above 6 falls through to k.
        switch (kind) {
            case 0:
                return CoreTextFieldSemanticsModifierNode.g(node);
            case 1:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.a(node));
            case 2:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.j(node));
            case 3:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.h(node));
            case 4:
                return CoreTextFieldSemanticsModifierNode.m(node);
            case 5:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.i(node));
            case 6:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.f(node));
            default:
                return Boolean.valueOf(CoreTextFieldSemanticsModifierNode.k(node));
        }
    }
}
