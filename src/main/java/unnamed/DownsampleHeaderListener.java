/*
 * Image decoder header callback that shrinks oversized images so the longer side comes to about
 * maxSize, keeping the aspect ratio, and always requests software allocation.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class DownsampleHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int maxSize;

    public DownsampleHeaderListener(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        int max = Math.max(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight());
        int maxSize = this.maxSize;
        if (max > maxSize) {
            // Example: 4000x3000 with maxSize 1000 gives scale 4 and a target of 1000x750.
            // Math.max keeps a tiny side, such as 2/4, from truncating to 0.
            float scale = (float) max / maxSize;
            imageDecoder.setTargetSize(Math.max(1, (int) (imageInfo.getSize().getWidth() / scale)), Math.max(1, (int) (imageInfo.getSize().getHeight() / scale)));
        }
        // Software pixels, so that the template background can be drawn into a software canvas.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
