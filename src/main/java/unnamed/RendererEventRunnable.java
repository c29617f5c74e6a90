/*
 * Runnable that passes a decoder name and two millisecond values to a static method of either the
 * audio or the video renderer EventDispatcher, chosen by a one-byte tag.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class RendererEventRunnable implements Runnable {
    public final byte type;
    /**
     * Typed as Object: run() casts it to the audio dispatcher for tag 0 and to the video
     * dispatcher for any other tag, so a mismatched tag throws ClassCastException.
     */
    public final Object dispatcher;
    public final String decoderName;
    public final long initializationDurationMs;
    public final long initializedTimestampMs;

    /**
     * Takes the timestamp before the duration, the reverse of the field declaration order; run()
     * passes them on as timestamp then duration.
     */
    public RendererEventRunnable(Object dispatcher, String decoderName, long timestampMs, long durationMs, byte type) {
        this.type = type;
        this.dispatcher = dispatcher;
        this.decoderName = decoderName;
        this.initializedTimestampMs = timestampMs;
        this.initializationDurationMs = durationMs;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                AudioRendererEventListener.EventDispatcher.k((AudioRendererEventListener.EventDispatcher) this.dispatcher, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.a((VideoRendererEventListener.EventDispatcher) this.dispatcher, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
                return;
        }
    }
}
