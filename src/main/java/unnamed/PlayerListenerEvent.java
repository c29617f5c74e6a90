/*
 * A media3 ListenerSet event that carries a SimpleBasePlayer state and a kind byte. When a
 * ListenerSet hands it a listener, invoke switches on kind across 27 branches, 0 through 25 plus a
 * default. Every branch throws UnsupportedOperationException with a message naming a
 * SimpleBasePlayer member, so no Player listener callback is made.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerListenerEvent implements ListenerSet.Event {
    /**
     * Picks the branch; 26 and above, and any negative value, reach the default.
     */
    public final byte kind;
    /**
     * Given at construction and final, so one instance always refers to the same state object.
     */
    public final SimpleBasePlayer.State state;

    public PlayerListenerEvent(SimpleBasePlayer.State state, byte b) {
        this.kind = b;
        this.state = state;
    }

    @Override
    public final void invoke(Object listener) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.J");
            case 1:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.E");
            case 2:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.j");
            case 3:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.b");
            case 4:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.U");
            case 5:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.e0");
            case 6:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.O");
            case 7:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.v");
            case 8:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.W");
            case 9:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.i");
            case 10:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.X");
            case 11:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.R");
            case 12:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.f0");
            case 13:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.d");
            case 14:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.x");
            case 15:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.k0");
            case 16:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.C");
            case 17:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.g0");
            case 18:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.T");
            case 19:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.B");
            case 20:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.d0");
            case 21:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.h0");
            case 22:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.P");
            case 23:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.h");
            case 24:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.k");
            case 25:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.q");
            default:
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.N");
        }
    }
}
