/*
 * Supplier holding a SimpleBasePlayer state, a boolean and a kind byte. get throws
 * UnsupportedOperationException for every kind, and kind only chooses which library-internal
 * player method the message names.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

public final class PlayerStateSupplier2 implements ValueHolder2 {
    public final byte kind;
    public final boolean enabled;
    public final SimpleBasePlayer.State state;

    public PlayerStateSupplier2(SimpleBasePlayer.State state, boolean z, byte kind) {
        this.kind = kind;
        this.state = state;
        enabled = z;
    }

    @Override
    public final Object get() {
        SimpleBasePlayer.State state = this.state;
        boolean b = this.enabled;
        // Kinds 0, 1 and 2 have their own messages; 3 and any other byte take the default one.
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.c0");
            case 1:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.b0");
            case 2:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.j0");
            default:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.y");
        }
    }
}
