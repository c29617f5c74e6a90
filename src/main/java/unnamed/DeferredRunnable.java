/*
 * Runnable that carries out one of two gallery actions later. Tag 0 prefetches the visible range;
 * any other tag moves to the gallery's pendingTarget, which is read when run() executes and not
 * when the runnable is built.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
    public final byte type;
    public final MediaStoreGalleryView galleryView;

    public DeferredRunnable(MediaStoreGalleryView mediaStoreGalleryView, byte type) {
        this.type = type;
        this.galleryView = mediaStoreGalleryView;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.galleryView.prefetchVisibleRange();
                return;
            default:
                MediaStoreGalleryView mediaStoreGalleryView = this.galleryView;
                mediaStoreGalleryView.moveTo(mediaStoreGalleryView.pendingTarget, 0);
                return;
        }
    }
}
