/*
 * Receives text cue groups as a TextOutput and routes each one by a kind tag fixed at
 * construction: kind 0 hands the group to a static Factory helper, and every other kind takes the
 * default branch.
 */
package unnamed;

import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.text.TextOutput;

public final class CueOutput implements TextOutput {
   public final byte kind;

   public CueOutput(byte kind) {
      this.kind = kind;
   }

   public final void onCues(CueGroup group) {
      switch (this.kind) {
         case 0:
            DefaultRendererCapabilitiesList.Factory.b(group);
            break;
         default:
            throw new UnsupportedOperationException("library-internal: DownloadHelper.a");
      }

   }
}
