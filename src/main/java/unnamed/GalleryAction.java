/*
 * Runs one of four actions on a gallery activity as a Kotlin Function0 callback, chosen by the
 * kind byte. Kind 0 reads a boolean extra from the launching intent. Kind 1 finishes the activity,
 * and kind 2 calls requestMediaPermission. Any other value launches storagePermissionLauncher with
 * a fixed list of image and TIFF MIME types. The three action kinds return Unit.
 */
package unnamed;

import android.content.Intent;

import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GalleryAction implements Function0 {
   public final byte kind;
   public final NativeMediaStoreGalleryActivity activity;

   public GalleryAction(NativeMediaStoreGalleryActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      byte kind = this.kind;
      NativeMediaStoreGalleryActivity activity = this.activity;
      switch(kind) {
      case 0: {
         int flags = NativeMediaStoreGalleryActivity.DEFAULT_FLAGS;
         Intent intent = activity.getIntent();
         // Yields a boxed Boolean; a missing intent and an absent extra both give false.
         return intent != null
               && intent.getBooleanExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_DEBUG_STRESS_MODE", false);
      }
      case 1: {
         int flags = NativeMediaStoreGalleryActivity.DEFAULT_FLAGS;
         activity.finish();
         return Unit.INSTANCE;
      }
      case 2: {
         int flags = NativeMediaStoreGalleryActivity.DEFAULT_FLAGS;
         activity.requestMediaPermission();
         return Unit.INSTANCE;
      }
      default:
         activity.storagePermissionLauncher.launch(new String[]{"image/*", "image/tiff", "image/tif", "image/x-tiff", "application/tiff",
               "application/x-tiff", "application/octet-stream"});
         return Unit.INSTANCE;
      }
   }
}
