/*
 * Listens to an image request's lifecycle and runs an optional callback when the request fails;
 * start, success and cancel events are ignored.
 */
package unnamed;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import kotlin.jvm.functions.Function0;

public final class ImageRequestListener implements ImageRequest.Listener {
   public final Function0 onEmpty;

   public ImageRequestListener(Function0 onEmpty) {
      this.onEmpty = onEmpty;
   }

   public final void onCancel(ImageRequest request) {
   }

   public final void onError(ImageRequest request, ErrorResult result) {
      Function0 action = this.onEmpty;
      // A null callback is allowed, and then errors are a no-op as well.
      if (action != null) {
         action.invoke();
      }

   }

   public final void onStart(ImageRequest request) {
   }

   public final void onSuccess(ImageRequest request, SuccessResult result) {
   }
}
