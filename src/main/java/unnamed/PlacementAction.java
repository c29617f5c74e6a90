/*
 * Captures a Placeable and a left and top offset as a Kotlin one-argument function that runs with
 * a Placeable.PlacementScope during layout placement. A kind tag fixed at construction picks one
 * of three branches: 0, 1, or any other value.
 */
package unnamed;

import androidx.compose.foundation.ScrollNode;
import androidx.compose.foundation.layout.InsetsPaddingModifierNode;
import androidx.compose.material3.MinimumInteractiveModifierNode;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class PlacementAction implements Function1 {
   public final byte kind;
   public final Placeable placeable;
	public final int left;
   public final int top;

   public PlacementAction(Placeable placeable, int left, int top, byte kind) {
      this.kind = kind;
      this.placeable = placeable;
      this.left = left;
      this.top = top;
   }

   /**
    * Fixes kind to 1, so callers of this overload always reach the second branch.
    */
   public PlacementAction(int left, int top, Placeable placeable) {
      this.kind = 1;
      this.placeable = placeable;
      this.left = left;
      this.top = top;
   }

   public final Object invoke(Object scopeArg) {
      byte kind = this.kind;
      Placeable placeable = this.placeable;
      int left = this.left;
      int top = this.top;
      // The argument is cast before the switch, so an argument that is not a PlacementScope fails
      // with ClassCastException whatever the kind.
      Placeable.PlacementScope scope = (Placeable.PlacementScope) scopeArg;
      switch (kind) {
      case 0:
         throw new UnsupportedOperationException("library-internal: InsetsPaddingModifierNode.c");
      case 1:
         throw new UnsupportedOperationException("library-internal: MinimumInteractiveModifierNode.a");
      default:
         throw new UnsupportedOperationException("library-internal: ScrollNode.c");
      }
   }
}
