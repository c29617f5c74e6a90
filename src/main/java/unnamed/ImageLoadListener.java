/*
 * Links a Coil image request to an ImageLoadPlan. When the request ends, whether by cancel, error
 * or success, it drops the plan's cache key through PhotoImageBinder. On success it first records
 * the result's data source.
 */
package unnamed;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class ImageLoadListener implements ImageRequest.Listener {
    public final ImageLoadPlan plan;

    public ImageLoadListener(ImageLoadPlan plan) {
        this.plan = plan;
    }

    @Override
    public final void onCancel(ImageRequest request) {
        // All three end states release the same key, so none of them leaves the key behind.
        PhotoImageBinder.forgetKey(this.plan.cacheKey);
    }

    @Override
    public final void onError(ImageRequest request, ErrorResult result) {
        PhotoImageBinder.forgetKey(this.plan.cacheKey);
    }

    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        PhotoImageBinder.recordSource(result.getDataSource());
        PhotoImageBinder.forgetKey(this.plan.cacheKey);
    }
}
