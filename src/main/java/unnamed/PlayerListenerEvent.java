package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

/**
 * Delivers one SimpleBasePlayer notification, chosen by kind, to a listener using the state
 * captured at construction, so every listener in the set receives the same state. Kinds 0 to 25
 * each name their own call. The listener set must hold Player.Listener instances, or the cast
 * throws.
 */
public final class PlayerListenerEvent implements ListenerSet.Event {
    public final byte kind;
    public final SimpleBasePlayer.State state;

    public PlayerListenerEvent(SimpleBasePlayer.State state, byte b) {
        this.kind = b;
        this.state = state;
    }

    @Override
    public final void invoke(Object listener) {
        switch (this.kind) {
            case 0:
                SimpleBasePlayer.J(this.state, (Player.Listener) listener);
                return;
            case 1:
                SimpleBasePlayer.E(this.state, (Player.Listener) listener);
                return;
            case 2:
                SimpleBasePlayer.j(this.state, (Player.Listener) listener);
                return;
            case 3:
                SimpleBasePlayer.b(this.state, (Player.Listener) listener);
                return;
            case 4:
                SimpleBasePlayer.U(this.state, (Player.Listener) listener);
                return;
            case 5:
                SimpleBasePlayer.e0(this.state, (Player.Listener) listener);
                return;
            case 6:
                SimpleBasePlayer.O(this.state, (Player.Listener) listener);
                return;
            case 7:
                SimpleBasePlayer.v(this.state, (Player.Listener) listener);
                return;
            case 8:
                SimpleBasePlayer.W(this.state, (Player.Listener) listener);
                return;
            case 9:
                SimpleBasePlayer.i(this.state, (Player.Listener) listener);
                return;
            case 10:
                SimpleBasePlayer.X(this.state, (Player.Listener) listener);
                return;
            case 11:
                SimpleBasePlayer.R(this.state, (Player.Listener) listener);
                return;
            case 12:
                SimpleBasePlayer.f0(this.state, (Player.Listener) listener);
                return;
            case 13:
                SimpleBasePlayer.d(this.state, (Player.Listener) listener);
                return;
            case 14:
                SimpleBasePlayer.x(this.state, (Player.Listener) listener);
                return;
            case 15:
                SimpleBasePlayer.k0(this.state, (Player.Listener) listener);
                return;
            case 16:
                SimpleBasePlayer.C(this.state, (Player.Listener) listener);
                return;
            case 17:
                SimpleBasePlayer.g0(this.state, (Player.Listener) listener);
                return;
            case 18:
                SimpleBasePlayer.T(this.state, (Player.Listener) listener);
                return;
            case 19:
                SimpleBasePlayer.B(this.state, (Player.Listener) listener);
                return;
            case 20:
                SimpleBasePlayer.d0(this.state, (Player.Listener) listener);
                return;
            case 21:
                SimpleBasePlayer.h0(this.state, (Player.Listener) listener);
                return;
            case 22:
                SimpleBasePlayer.P(this.state, (Player.Listener) listener);
                return;
            case 23:
                SimpleBasePlayer.h(this.state, (Player.Listener) listener);
                return;
            case 24:
                SimpleBasePlayer.k(this.state, (Player.Listener) listener);
                return;
            case 25:
                SimpleBasePlayer.q(this.state, (Player.Listener) listener);
                return;
            // Reached for kind 26 and for any value outside 0 to 25, including negative bytes.
            default:
                SimpleBasePlayer.N(this.state, (Player.Listener) listener);
                return;
        }
    }
}
