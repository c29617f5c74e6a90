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
            throw new UnsupportedOperationException("library-internal: SelectionContainerKt.a");
         case 1:
            throw new UnsupportedOperationException("library-internal: SelectionManager.e");
         case 2:
            throw new UnsupportedOperationException("library-internal: SelectionManager.h");
         case 3:
            throw new UnsupportedOperationException("library-internal: SelectionManager.g");
         case 4:
            throw new UnsupportedOperationException("library-internal: SelectionManager.n");
         case 5:
            throw new UnsupportedOperationException("library-internal: SelectionManager.o");
         case 6:
            throw new UnsupportedOperationException("library-internal: SelectionManager.f");
         case 7:
            throw new UnsupportedOperationException("library-internal: SelectionManager.m");
         default:
            throw new UnsupportedOperationException("library-internal: SelectionManager.d");
      }
   }
}
