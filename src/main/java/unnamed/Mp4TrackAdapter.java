/*
 * Adapts a FragmentedMp4Extractor to ModifyTrackFunction: apply casts its argument to Track and
 * returns what the extractor's modifyTrack gives back, so a non-Track argument raises
 * ClassCastException.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Track;

public final class Mp4TrackAdapter implements ModifyTrackFunction, ReorderingSeiMessageQueue.SeiConsumer {
    public final FragmentedMp4Extractor extractor;

    public Mp4TrackAdapter(FragmentedMp4Extractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public Object apply(Object obj) {
        return extractor.modifyTrack((Track) obj);
    }

    @Override // androidx.media3.container.ReorderingSeiMessageQueue.SeiConsumer
    public void consume(long timestamp, ParsableByteArray parsableByteArray) {
        throw new UnsupportedOperationException("library-internal: FragmentedMp4Extractor.a");
    }
}
