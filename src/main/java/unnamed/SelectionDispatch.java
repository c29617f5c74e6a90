package unnamed;

import androidx.compose.foundation.text.selection.Selection;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.LayoutCoordinates;

import kotlin.jvm.functions.Function1;

public final class SelectionDispatch implements Function1 {
   public final byte kind;
   public final SelectionManager manager;

   public SelectionDispatch(SelectionManager manager, byte kind) {
      this.kind = kind;
      this.manager = manager;
   }

   // Each kind forwards the argument to one selection callback of the manager.
   @Override
   public final Object invoke(Object arg) {
      byte kind = this.kind;
      SelectionManager manager = this.manager;
      switch (kind) {
         case 0:
            return SelectionContainerKt.a(manager, (DisposableEffectScope)arg);
         case 1:
            return SelectionManager.e(manager, (Long)arg);
         case 2:
            return SelectionManager.h(manager, (Long)arg);
         case 3:
            return SelectionManager.g(manager, (LayoutCoordinates)arg);
         case 4:
            return SelectionManager.n(manager, (FocusState)arg);
         case 5:
            return SelectionManager.o(manager, (Boolean)arg);
         case 6:
            return SelectionManager.f(manager, (LayoutCoordinates)arg);
         case 7:
            return SelectionManager.m(manager, (Selection)arg);
         default:
            return SelectionManager.d(manager, (Long)arg);
      }
   }
}
