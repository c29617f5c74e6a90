/*
 * Wraps an AnchoredDraggableState as a no-argument Function0 whose kind byte picks one of three
 * branches in invoke. Each branch throws UnsupportedOperationException with a message naming that
 * branch. The kind and state are fixed at construction and never change.
 */
package unnamed;

import androidx.compose.material3.internal.AnchoredDraggableState;

import kotlin.jvm.functions.Function0;

public final class AnchoredDraggableStateAction implements Function0 {
    public final byte kind;
    public final AnchoredDraggableState state;

    public AnchoredDraggableStateAction(AnchoredDraggableState anchoredDraggableState, byte b) {
        this.kind = b;
        this.state = anchoredDraggableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        byte b = this.kind;
        AnchoredDraggableState anchoredDraggableState = this.state;
        // The state is read into a local but no branch uses it. Kind 0 and kind 1 have their own
        // branches, and every other value takes the default.
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AnchoredDraggableState.a");
            case 1:
                throw new UnsupportedOperationException("library-internal: AnchoredDraggableState.f");
            default:
                throw new UnsupportedOperationException("library-internal: AnchoredDraggableState.c");
        }
    }
}
