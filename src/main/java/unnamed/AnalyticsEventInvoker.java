/*
 * Packs a one-byte tag, an event-time-or-clock object and a long into one instance, so it can act
 * either as a media3 ListenerSet.Event or as a bandwidth SampleEvictionFunction. The tag picks the
 * branch in invoke, and the Clock constructor fixes the tag at 4, which falls into the default
 * branch.
 */
package unnamed;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import java.util.Deque;

public final class AnalyticsEventInvoker implements ListenerSet.Event, SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction {
    public final byte type;
    /**
     * Holds an AnalyticsListener.EventTime from the first constructor or a Clock from the second,
     * so the tag must be known before casting.
     */
    public final Object eventTime;
    public final long bytesTransferred;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, long value, byte type) {
        this.type = type;
        this.eventTime = eventTime;
        this.bytesTransferred = value;
    }

    /**
     * Eviction form: the tag is forced to 4 and the long goes into bytesTransferred.
     */
    public AnalyticsEventInvoker(long value, Clock clock) {
        this.type = (byte) 4;
        this.bytesTransferred = value;
        this.eventTime = clock;
    }

    @Override
    public void invoke(Object listener) {
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.W");
            case 1:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.x");
            case 2:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.j");
            default:
                throw new UnsupportedOperationException("library-internal: DefaultAnalyticsCollector.i");
        }
    }

    @Override
    public boolean shouldEvictSample(Deque deque) {
        throw new UnsupportedOperationException("library-internal: SlidingWeightedAverageBandwidthStatistic.a");
    }
}
