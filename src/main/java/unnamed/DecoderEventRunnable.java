/*
 * Runs one of two static EventDispatcher calls with a stored dispatcher and decoder counters, so
 * the call can be posted as a Runnable. The kind byte given at construction picks which call runs.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class DecoderEventRunnable implements Runnable {
    public final byte kind;
    public final VideoRendererEventListener.EventDispatcher dispatcher;
    public final DecoderCounters counters;

    public DecoderEventRunnable(VideoRendererEventListener.EventDispatcher eventDispatcher, DecoderCounters decoderCounters, byte b) {
        this.kind = b;
        this.dispatcher = eventDispatcher;
        this.counters = decoderCounters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DecoderCounters decoderCounters = this.counters;
        VideoRendererEventListener.EventDispatcher eventDispatcher = this.dispatcher;
        // Kind 0 selects e. Every other value, not only 1, falls to d with the same two arguments.
        switch (this.kind) {
            case 0:
                VideoRendererEventListener.EventDispatcher.e(eventDispatcher, decoderCounters);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.d(eventDispatcher, decoderCounters);
                return;
        }
    }
}
