/*
 * Packages one analytics callback as a ListenerSet.Event, so a listener set can hand it to each
 * registered AnalyticsListener through invoke. The event time, window index and two long
 * timestamps are captured at construction and never change afterwards. The kind byte decides which
 * of the two branches of invoke runs.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventAction implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    /**
     * Zero selects the first branch of invoke, and every other value falls to the default branch.
     */
    public final byte kind;
    public final int windowIndex;
    public final long mediaTime;
    public final long elapsedTime;

    /**
     * The arguments arrive as window index, media time, elapsed time and then kind, which is not
     * the order the fields are declared in.
     */
    public AnalyticsEventAction(AnalyticsListener.EventTime eventTime, int i, long j, long j2, byte b) {
        this.kind = b;
        this.eventTime = eventTime;
        this.windowIndex = i;
        this.mediaTime = j;
        this.elapsedTime = j2;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                AnalyticsListener analyticsListener = (AnalyticsListener) obj;
                int i = this.windowIndex;
                AnalyticsListener.EventTime eventTime = this.eventTime;
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.c");
            default:
                AnalyticsListener analyticsListener2 = (AnalyticsListener) obj;
                int i2 = this.windowIndex;
                AnalyticsListener.EventTime eventTime2 = this.eventTime;
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.q");
        }
    }
}
