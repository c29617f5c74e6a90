/*
 * Captures an EventDispatcher, a frame count and a time; the constructor overload sets
 * switching_field, with (int, long) giving 0 and (long, int) giving 1. run throws
 * UnsupportedOperationException for both values.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class VideoEventRunnable implements Runnable {
    public final VideoRendererEventListener.EventDispatcher dispatcher;
    public final int frameCount;
    public final long time;
    public final byte switching_field;

    public VideoEventRunnable(VideoRendererEventListener.EventDispatcher eventDispatcher, int i, long j) {
        this.switching_field = 0;
        this.dispatcher = eventDispatcher;
        this.frameCount = i;
        this.time = j;
    }

    /**
     * Only the parameter order differs from the other constructor; both store the same three
     * fields.
     */
    public VideoEventRunnable(VideoRendererEventListener.EventDispatcher eventDispatcher, long j, int i) {
        this.switching_field = 1;
        this.dispatcher = eventDispatcher;
        this.frameCount = i;
        this.time = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                throw new UnsupportedOperationException("library-internal: VideoRendererEventListener.EventDispatcher.c");
            default:
                throw new UnsupportedOperationException("library-internal: VideoRendererEventListener.EventDispatcher.g");
        }
    }
}
