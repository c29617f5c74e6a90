/*
 * A Function4 closure whose kind byte picks the behaviour and whose target holds the captured
 * receiver. The kind 1 branch opens a photo's detail view: it casts the target to the film-roll
 * detail activity and the four arguments to a photo, a view, a string and a RotationMode. It then
 * calls openPhotoDetail and returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.compose.foundation.text.selection.SelectionAdjustment;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.platform.AndroidParagraphIntrinsics;

import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.data.model.Photo;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class Function4Dispatch implements Function4 {
   public final byte kind;
   /**
    * Typed Object so each kind can capture its own receiver; for kind 1 it must be a
    * NativeFilmRollDetailActivity.
    */
   public final Object target;

   public Function4Dispatch(byte kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object first, Object second, Object third, Object fourth) {
      byte kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            throw new UnsupportedOperationException("library-internal: AndroidParagraphIntrinsics.resolveTypeface");
         case 1: {
            NativeFilmRollDetailActivity activity = (NativeFilmRollDetailActivity)target;
            Photo photo = (Photo)first;
            View thumbView = (View)second;
            String text = (String)third;
            RotationMode renderMode = (RotationMode)fourth;
            int unset = NativeFilmRollDetailActivity.UNSET;
            // These getClass calls make a null photo, thumbnail view or render mode fail with
            // NullPointerException before anything opens; text is not checked and may be null.
            photo.getClass();
            thumbView.getClass();
            renderMode.getClass();
            activity.openPhotoDetail(photo, thumbView, text, renderMode);
            // Kotlin callers of a Unit-returning function expect Unit.INSTANCE rather than null.
            return Unit.INSTANCE;
         }
         default:
            throw new UnsupportedOperationException("library-internal: SelectionManager.updateSelection");
      }
   }
}
