/*
 * Coil Target for one image request that does bookkeeping on completion rather than displaying
 * anything. On success it may prefetch a HOME_THUMB result and cache the drawable. On either
 * outcome it drops its key from PhotoImageBinder.pendingRequests, increments a counter and
 * publishes stats. onStart does nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import coil.size.Scale;
import coil.target.Target;

import java.util.concurrent.ExecutorService;

public final class ImageTarget implements Target {
    public final String key;
    public final ImageLoadPlan request;
    public final Context context;
    public final String url;

    public ImageTarget(String key, ImageLoadPlan request, Context context, String url) {
        this.key = key;
        this.request = request;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onStart(Drawable drawable) {
    }

    @Override
    public final void onSuccess(Drawable result) {
        ImageLoadPlan loadPlan = this.request;
        // Only HOME_THUMB requests whose source is not already a thumbnail path are prefetched
        // through Dezoomify, using Scale.FILL and the request's own id, size, rotation and
        // version.
        if (loadPlan.tier == DetailMode.HOME_THUMB) {
            ExecutorService executor = ThumbnailCache.executor;
            if (!ThumbnailCache.isThumbnailPath(loadPlan.source)) {
                Context context = this.context;
                ImageLoadPlan p = this.request;
                Dezoomify.prefetch(context, p.photoId, p.source, p.width, p.height, Scale.FILL, p.rotation, p.imageVersion, result, false, null);
            }
        }
        // The drawable is cached here only when prefetchEnabled is false.
        if (!PhotoImageBinder.prefetchEnabled) {
            PhotoImageBinder.cacheDrawable(this.context, this.request, result);
        }
        // Success removes the pending entry keyed by key.
        PhotoImageBinder.pendingRequests.remove(this.key);
        // Success increments cancelCount while onError increments forgetCount, and both then
        // publish stats.
        PhotoImageBinder.cancelCount.incrementAndGet();
        PhotoImageBinder.publishStats();
    }

    @Override
    public final void onError(Drawable error) {
        PhotoImageBinder.pendingRequests.remove(this.key);
        PhotoImageBinder.forgetCount.incrementAndGet();
        PhotoImageBinder.publishStats();
    }
}
