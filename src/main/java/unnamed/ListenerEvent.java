/*
 * Wraps one player event so a ListenerSet can deliver it to each registered listener. The
 * constructor overload fixes the kind: 0 holds an analytics event time, a media item and an index;
 * 1 holds two position infos and an index. invoke casts the listener to the type its kind expects.
 * Both branches then end by throwing UnsupportedOperationException instead of calling the
 * listener.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class ListenerEvent implements ListenerSet.Event {
    public final byte kind;
    public final int index;
    public final Object first;
    public final Object second;

    public ListenerEvent(AnalyticsListener.EventTime first, MediaItem second, int index) {
        // The event time plus media item form always sets kind 0.
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    public ListenerEvent(Player.PositionInfo first, Player.PositionInfo second, int index) {
        // The pair of position infos always sets kind 1.
        this.kind = 1;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int itemIndex = this.index;
                Object mediaItem = this.second;
                // The cast runs before the throw. A listener of the wrong type therefore fails
                // with ClassCastException first.
                AnalyticsListener analyticsListener = (AnalyticsListener) obj;
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.m0");
            default:
                int positionIndex = this.index;
                Object secondPosition = this.second;
                Object firstPosition = this.first;
                // Any kind other than 0 casts to Player.Listener before throwing.
                Player.Listener listener = (Player.Listener) obj;
                throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.F");
        }
    }
}
