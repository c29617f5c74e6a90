/*
 * Packages an audio renderer event dispatcher, an audio track configuration and a kind tag into a
 * Runnable so the work can be posted and run later. All three values are fixed at construction.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

public final class AudioEventRunnable implements Runnable {
   public final byte kind;
   public final AudioRendererEventListener.EventDispatcher dispatcher;
   public final AudioSink.AudioTrackConfig trackConfig;

   public AudioEventRunnable(AudioRendererEventListener.EventDispatcher dispatcher, AudioSink.AudioTrackConfig trackConfig, byte kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.trackConfig = trackConfig;
   }

   public final void run() {
      byte kind = this.kind;
      AudioSink.AudioTrackConfig trackConfig = this.trackConfig;
      AudioRendererEventListener.EventDispatcher dispatcher = this.dispatcher;
      // Only zero takes the second branch; every other kind value, not just one, takes the first.
      if (kind != 0) {
         throw new UnsupportedOperationException("library-internal: AudioRendererEventListener.EventDispatcher.f");
      } else {
         throw new UnsupportedOperationException("library-internal: AudioRendererEventListener.EventDispatcher.i");
      }

   }
}
