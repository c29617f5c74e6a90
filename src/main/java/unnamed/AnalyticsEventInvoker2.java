/*
 * Wraps an analytics event time, a playback error and a kind byte as a media3 ListenerSet event.
 * When the set hands it a listener, invoke picks a branch by kind, and both branches throw
 * UnsupportedOperationException without reaching the listener.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker2 implements ListenerSet.Event {
    /**
     * Chooses the branch in invoke: 0 selects the first message, and any other value selects the
     * second.
     */
    public final byte kind;
    public final AnalyticsListener.EventTime eventTime;
    public final PlaybackException error;

    public AnalyticsEventInvoker2(AnalyticsListener.EventTime eventTime, PlaybackException playbackException, byte b) {
        this.kind = b;
        this.eventTime = eventTime;
        this.error = playbackException;
    }

    @Override
    public final void invoke(Object listener) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.R");
            default:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.g");
        }
    }
}
