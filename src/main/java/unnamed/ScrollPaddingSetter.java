/*
 * Callback that takes an Integer and applies it as the top padding of the held ScrollView, zeroing
 * the other three sides. The kind byte picks one of four switch branches, each tied to a different
 * activity class, and every branch applies the same padding.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import com.selrotec.NativeBaiduManageActivity;
import com.selrotec.NativeConfirmOrderActivity;
import com.selrotec.NativeMyOrdersActivity;
import com.selrotec.NativeWebDAVManageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScrollPaddingSetter implements Function1 {
   public final byte kind;
   public final ScrollView view;

   public ScrollPaddingSetter(ScrollView target, byte kind) {
      this.kind = kind;
      this.view = target;
   }

   @Override
   public final Object invoke(Object var1) {
      byte type = this.kind;
      View view = this.view;
      // Unboxing throws a ClassCastException for a non-Integer argument and a NullPointerException
      // for null.
      int pad = (Integer) var1;

      switch (type) {
         case 0:
            int baiduInit = NativeBaiduManageActivity.classInit;
            view.setPadding(0, pad, 0, 0);
            return Unit.INSTANCE;
         case 1:
            int confirmInit = NativeConfirmOrderActivity.classInit;
            view.setPadding(0, pad, 0, 0);
            return Unit.INSTANCE;
         case 2:
            int ordersInit = NativeMyOrdersActivity.classInit;
            view.setPadding(0, pad, 0, 0);
            return Unit.INSTANCE;
         // Any kind other than 0, 1 or 2 lands here.
         default:
            int webDavInit = NativeWebDAVManageActivity.classInit;
            view.setPadding(0, pad, 0, 0);
            return Unit.INSTANCE;
      }
   }
}
