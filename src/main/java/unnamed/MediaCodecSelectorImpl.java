/*
 * Decoder selector that delegates to MediaCodecUtil.getDecoderInfos, passing the MIME type and the
 * secure-decoder and tunneling-decoder flags straight through and letting its query exception
 * propagate.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

public final class MediaCodecSelectorImpl implements MediaCodecSelector {
    @Override // androidx.media3.exoplayer.mediacodec.MediaCodecSelector
    public final List getDecoderInfos(String str, boolean z, boolean z2) throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(str, z, z2);
    }
}
