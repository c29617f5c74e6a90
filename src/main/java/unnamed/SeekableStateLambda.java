/*
 * Implements Function1 over a SeekableTransitionState, and every call throws
 * UnsupportedOperationException, with a message that depends on the kind. The argument and the
 * stored state are never read.
 */
package unnamed;

import androidx.compose.animation.core.SeekableTransitionState;

import kotlin.jvm.functions.Function1;

public final class SeekableStateLambda implements Function1 {
    public final byte kind;
    public final SeekableTransitionState state;

    public SeekableStateLambda(SeekableTransitionState seekableTransitionState, byte b) {
        this.kind = b;
        this.state = seekableTransitionState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 names member c in its message, and any other kind names member b.
                throw new UnsupportedOperationException("library-internal: SeekableTransitionState.c");
            default:
                throw new UnsupportedOperationException("library-internal: SeekableTransitionState.b");
        }
    }
}
