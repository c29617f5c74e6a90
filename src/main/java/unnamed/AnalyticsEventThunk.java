/*
 * Wraps an analytics event time, a window index and a position in milliseconds as a ListenerSet
 * event, with kind recording which constructor built it. Invoking it on any listener throws
 * UnsupportedOperationException naming a library-internal collector method, so dispatching it
 * never reaches the listener.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventThunk implements ListenerSet.Event {
    public final byte kind;
    public final AnalyticsListener.EventTime eventTime;
    public final long positionMs;

    /**
     * Kind 0 takes the window index before the position.
     */
    public AnalyticsEventThunk(AnalyticsListener.EventTime eventTime, int i, long j) {
        this.kind = 0;
        this.eventTime = eventTime;
        this.windowIndex = i;
        this.positionMs = j;
    }

    /**
     * Kind 1 takes the same three values in the other parameter order; only the stored kind
     * differs.
     */
    public AnalyticsEventThunk(AnalyticsListener.EventTime eventTime, long j, int i) {
        this.kind = 1;
        this.eventTime = eventTime;
        this.positionMs = j;
        this.windowIndex = i;
    }
    public final int windowIndex;

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Both branches throw, so kind only chooses which message the exception carries.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.e");
            default:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.a0");
        }
    }
}
