/*
 * Adapts a captured Function0 into a one-argument Function1 whose behaviour is picked by a kind
 * byte. Every kind throws UnsupportedOperationException naming a library-internal Compose helper,
 * so invoking this object never returns a value. Kinds 0 to 10 map to distinct messages, and any
 * other value falls through to the final one.
 */
package unnamed;

import androidx.compose.foundation.gestures.DragGestureDetectorKt;
import androidx.compose.foundation.text.input.internal.TextFieldDragAndDropNode_androidKt;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride;
import androidx.compose.material3.ModalBottomSheetKt;
import androidx.compose.material3.NavigationItemKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.SheetState;
import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ComposeFunctionThunk implements Function1 {
    public final byte kind;
    public final Function0 action;

    /**
     * Kind is stored as given with no range check; negative bytes and values above 10 take the
     * default branch.
     */
    public ComposeFunctionThunk(Function0 action, byte kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Function0 action = this.action;
        // The argument obj is ignored by every branch; each case only selects the exception
        // message, e.g. kind 4 reports ModalBottomSheetKt.o and kind 9 reports SheetState.c.
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AppBarKt.g");
            case 1:
                throw new UnsupportedOperationException("library-internal: AppBarKt.d");
            case 2:
                throw new UnsupportedOperationException("library-internal: DefaultTwoRowsTopAppBarOverride.g");
            case 3:
                throw new UnsupportedOperationException("library-internal: DragGestureDetectorKt.i");
            case 4:
                throw new UnsupportedOperationException("library-internal: ModalBottomSheetKt.o");
            case 5:
                throw new UnsupportedOperationException("library-internal: NavigationItemKt.d");
            case 6:
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.l");
            case 7:
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.z");
            case 8:
                throw new UnsupportedOperationException("library-internal: SelectionManager_androidKt.e");
            case 9:
                throw new UnsupportedOperationException("library-internal: SheetState.c");
            case 10:
                throw new UnsupportedOperationException("library-internal: TextFieldDragAndDropNode_androidKt.a");
            // Reached for kind 11 and for any other value outside 0 to 10, all sharing one
            // message.
            default:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.d");
        }
    }
}
