/*
 * Generates a thumbnail for one slot. It converts a drawable to a bitmap, then reuses a cached
 * thumbnail file when one exists; otherwise it prepares and saves a new bitmap. The resulting file
 * goes to an optional callback. On every path, including early returns and failures, the task's
 * cache key is removed from ThumbnailCache.pendingKeys when run ends.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ThumbnailTask implements Runnable {
   public final Drawable drawable;
   public final Integer sizeHint;
   public final Context context;
   public final CacheKey config;
   public final Function1 callback;
   public final String slotId;
   public final String slotKey;
   public final String cacheKey;

   public ThumbnailTask(Drawable drawable, Context context, String slotId, String slotKey, CacheKey config, Integer sizeHint, Function1 callback, String cacheKey) {
      this.drawable = drawable;
      this.context = context;
      this.slotId = slotId;
      this.slotKey = slotKey;
      this.config = config;
      this.sizeHint = sizeHint;
      this.callback = callback;
      this.cacheKey = cacheKey;
   }

   public final void run() {
      try {
         Bitmap source = ThumbnailCache.drawableToBitmap(this.drawable);
         // A drawable that yields no bitmap ends the task without a callback.
         if (source == null) {
            return;
         }

         Context context = this.context;
         String slotId = this.slotId;
         String slotKey = this.slotKey;
         CacheKey config = this.config;
         Integer sizeHint = this.sizeHint;
         Function1 callback = this.callback;
         File cached = ThumbnailCache.getCachedThumbnail(context, slotId, slotKey, config, sizeHint);
         // A cached file short-circuits generation: the callback gets the existing file, and no
         // new bitmap is prepared or saved.
         if (cached != null) {
            if (callback != null) {
               callback.invoke(cached);
            }

            return;
         }

         Bitmap prepared = ThumbnailCache.prepareBitmap(source, config, 0);
         if (prepared == null) {
            return;
         }

         try {
            File saved = ThumbnailCache.saveThumbnail(context, slotId, slotKey, config, sizeHint, prepared);
            // A null save result means no callback, so the callback is never invoked with null.
            if (saved != null && callback != null) {
               callback.invoke(saved);
            }
         } finally {
            // only recycle a bitmap that was created here, not the caller's source
            if (prepared != source && !prepared.isRecycled()) {
               prepared.recycle();
            }
         }
      } catch (Throwable error) {
         // Any failure, errors included, is logged with only the first 8 characters of the slot id
         // and is not rethrown.
         Log.w("SlotThumbnailCache", "Slot thumbnail generation failed for " + StringsKt.take(this.slotId, 8), error);
      } finally {
         ThumbnailCache.pendingKeys.remove(this.cacheKey);
      }
   }
}
