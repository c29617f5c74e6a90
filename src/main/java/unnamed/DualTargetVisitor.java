/*
 * Carries up to two key and list pairs for an owning transition. Visiting the entries pushes each
 * pair whose key is non-null into the owner's shared targets, the first pair before the second,
 * with null as the third argument.
 */
package unnamed;

import java.util.ArrayList;

public final class DualTargetVisitor extends VisitableBase {
   public final TransitionImpl owner;
   public final Object firstKey;
   public final ArrayList firstList;
   public final Object secondKey;
   public final ArrayList secondList;

   public DualTargetVisitor(TransitionImpl owner, Object firstKey, ArrayList firstList, Object secondKey, ArrayList secondList) {
      this.owner = owner;
      this.firstKey = firstKey;
      this.firstList = firstList;
      this.secondKey = secondKey;
      this.secondList = secondList;
   }

   @Override
   public void accept(TreeVisitor visitor) {
      visitor.detach(this);
   }

   @Override
   public void visitEntries(TreeVisitor visitor) {
      TransitionImpl owner = this.owner;
      Object key = this.firstKey;
      // A null key marks that slot as unused, so its list is not passed on.
      if (key != null) {
         owner.updateSharedTargets(key, this.firstList, null);
      }

      key = this.secondKey;
      if (key != null) {
         owner.updateSharedTargets(key, this.secondList, null);
      }

   }
}
