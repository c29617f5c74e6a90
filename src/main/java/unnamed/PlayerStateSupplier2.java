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
        // Each kind passes the same state and flag to a different SimpleBasePlayer helper; any
        // kind above 2 uses y.
        switch (kind) {
            case 0:
                return SimpleBasePlayer.c0(state, b);
            case 1:
                return SimpleBasePlayer.b0(state, b);
            case 2:
                return SimpleBasePlayer.j0(state, b);
            default:
                return SimpleBasePlayer.y(state, b);
        }
    }
}
