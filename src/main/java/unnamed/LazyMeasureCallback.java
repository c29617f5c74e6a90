/*
 * Wraps the values a lazy layout captures during measurement as a Kotlin one-argument function
 * that runs in the placement phase with a Placeable.PlacementScope. These values are a
 * MutableState, two item lists and a reverse-layout flag. They are fixed at construction and read
 * unchanged on each invoke.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListMeasureKt;
import androidx.compose.foundation.lazy.grid.LazyGridMeasureKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.Placeable;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyMeasureCallback implements Function1 {
   public final byte kind;
   public final MutableState consumedScroll;
   public final List pinnedItems;
   public final List positionedItems;
   public final boolean reverseLayout;

   public LazyMeasureCallback(MutableState consumedScroll, List pinnedItems, List positionedItems, boolean reverseLayout, byte kind) {
      this.kind = kind;
      this.consumedScroll = consumedScroll;
      this.pinnedItems = pinnedItems;
      this.positionedItems = positionedItems;
      this.reverseLayout = reverseLayout;
   }

   public final Object invoke(Object scopeArg) {
      byte kind = this.kind;
      MutableState state;
      List pinned;
      List positioned;
      boolean reverse;
      Placeable.PlacementScope scope;
      // Kind 0 takes the first branch and every other value takes the second. Both branches copy
      // the same four fields and expect the argument to be a PlacementScope, so any other argument
      // fails the cast.
      switch (kind) {
         case 0:
            state = this.consumedScroll;
            pinned = this.pinnedItems;
            positioned = this.positionedItems;
            reverse = this.reverseLayout;
            scope = (Placeable.PlacementScope) scopeArg;
            throw new UnsupportedOperationException("library-internal: LazyGridMeasureKt.a");
         default:
            state = this.consumedScroll;
            pinned = this.pinnedItems;
            positioned = this.positionedItems;
            reverse = this.reverseLayout;
            scope = (Placeable.PlacementScope) scopeArg;
            throw new UnsupportedOperationException("library-internal: LazyListMeasureKt.c");
      }
   }
}
