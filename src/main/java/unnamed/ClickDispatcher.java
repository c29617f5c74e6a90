/*
 * Forwards a view click to an ActionPopup and picks the action by a kind tag fixed at
 * construction.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
   public final byte kind;
   public final ActionPopup target;

   public ClickDispatcher(ActionPopup target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   public final void onClick(View v) {
      byte kind = this.kind;
      ActionPopup target = this.target;
      // Any non-zero kind runs the secondary action with a null argument.
      if (kind == 0) {
         target.performPrimaryAction();
      } else {
         target.performSecondaryAction(null);
      }

   }
}
