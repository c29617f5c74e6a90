/*
 * Action that starts the bitmap save routine for the current bitmap. When invoked, it does nothing
 * if it is disabled or the bitmap state is empty. Otherwise it starts the routine in the given
 * scope, passing the context, the saved-state holder and the bitmap read at invocation time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LaunchBitmapSaveAction implements Function0 {
   public final boolean enabled;
   public final kotlinx.coroutines.CoroutineScope scope;
   public final MutableState bitmapState;
   public final Context context;
   public final MutableState savedState;

   public LaunchBitmapSaveAction(boolean enabled, kotlinx.coroutines.CoroutineScope scope, MutableState bitmapState, Context context, MutableState savedState) {
      this.enabled = enabled;
      this.scope = scope;
      this.bitmapState = bitmapState;
      this.context = context;
      this.savedState = savedState;
   }

   @Override
   public Object invoke() {
      if (!this.enabled) {
         return Unit.INSTANCE;
      } else {
         // The bitmap is read once here, so a later change to the state does not affect this run.
         Bitmap bitmap = (Bitmap)this.bitmapState.getValue();
         if (bitmap == null) {
            return Unit.INSTANCE;
         } else {
            BitmapSaveRoutine callback = new BitmapSaveRoutine(this.context, this.savedState, bitmap, null);
            CoroutineBuilders.async(this.scope, null, null, callback, 3);
            return Unit.INSTANCE;
         }
      }
   }
}
