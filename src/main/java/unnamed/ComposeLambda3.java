/*
 * Implements a one-argument function whose behaviour is picked by a byte fixed at construction.
 * Each call to invoke switches on that byte and does one of several things: it builds a
 * ScreenComposable, edits PopUpToOptions, formats a Byte as hex, returns a constant or its
 * argument unchanged, or sets a semantics content description. Every other selector value throws
 * UnsupportedOperationException with a message naming a library member. No state changes after
 * construction, so one instance always takes the same branch.
 */
package unnamed;

import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;
import androidx.compose.foundation.lazy.grid.LazyGridMeasureKt;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;
import androidx.compose.foundation.text.input.TextFieldBuffer;
import androidx.compose.foundation.text.input.internal.ImeEditCommand_androidKt;
import androidx.compose.material3.FloatingActionButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.snapshots.GlobalSnapshot;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.FontListFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.TypefaceRequest;
import androidx.compose.ui.text.font.TypefaceResult;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.time.InstantKt;

public final class ComposeLambda3 implements Function1 {
    /**
     * The selector for the switch in invoke. It is set once in the constructor, and any value not
     * matched by cases 0 to 28 falls to the default branch.
     */
    public final byte invoke;

    public ComposeLambda3(byte b) {
        this.invoke = b;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to the type each case expects, so a caller must pass the matching
        // type for its selector or the cast throws ClassCastException.
        switch (this.invoke) {
            case 0:
                // Ignores the argument and returns a new ScreenComposable built with selector 0.
                return new ScreenComposable((byte) 0);
            case 1: {
                PopUpToOptions popUpToOptions = (PopUpToOptions) obj;
                popUpToOptions.inclusive = true;
                // The route literal is not blank, so this branch sets the route, clears popUpToId
                // to -1 and turns off saveState before returning Unit; the logged failure and null
                // return happen only for a blank route.
                if (!StringsKt.isBlank("filmroll_list")) {
                    popUpToOptions.route = "filmroll_list";
                    popUpToOptions.popUpToId = -1;
                    popUpToOptions.saveState = false;
                    return Unit.INSTANCE;
                }
                Logger2.logFailure("Cannot pop up to an empty route");
                return null;
            }
            case 2: {
                PopUpToOptions popUpToOptions = (PopUpToOptions) obj;
                // Only marks the pop as inclusive and leaves the route and other fields as the
                // caller set them.
                popUpToOptions.inclusive = true;
                return Unit.INSTANCE;
            }
            case 3: {
                // Wraps the Byte in a one-element varargs array, and Arrays.copyOf passes an
                // identical copy to String.format.
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                // Formats as two lowercase hex digits, zero-padded. For example byte 10 gives
                // "0a". For a negative Byte, Formatter adds 256, so -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 4: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                // Same hex formatting as case 3, so both selectors produce identical output for
                // the same Byte.
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 5:
                throw new UnsupportedOperationException("library-internal: FloatingActionButtonKt.g");
            case 6:
                // Returns the constant as a boxed Long, whatever the argument.
                return 300L;
            case 7:
                // Identity function: hands back the argument object itself.
                return obj;
            case 8:
                throw new UnsupportedOperationException("library-internal: FontFamilyResolverImpl.a");
            case 9:
                throw new UnsupportedOperationException("library-internal: FontFamilyResolverImpl.e");
            case 10:
                throw new UnsupportedOperationException("library-internal: FontListFontFamilyTypefaceAdapter.a");
            case 11:
                throw new UnsupportedOperationException("library-internal: GlobalSnapshot.a");
            case 12:
                throw new UnsupportedOperationException("library-internal: IconButtonKt.n");
            case 13:
                throw new UnsupportedOperationException("library-internal: IconButtonKt.o");
            case 14:
                throw new UnsupportedOperationException("library-internal: IconButtonKt.i");
            case 15:
                throw new UnsupportedOperationException("library-internal: IconButtonKt.c");
            case 16:
                throw new UnsupportedOperationException("library-internal: IconButtonKt.h");
            case 17:
                throw new UnsupportedOperationException("library-internal: IconKt.g");
            case 18:
                throw new UnsupportedOperationException("library-internal: ImeEditCommand_androidKt.g");
            case 19:
                throw new UnsupportedOperationException("library-internal: InstantKt.b");
            case 20:
                throw new UnsupportedOperationException("library-internal: InstantKt.e");
            case 21:
                throw new UnsupportedOperationException("library-internal: InstantKt.c");
            case 22:
                throw new UnsupportedOperationException("library-internal: InstantKt.a");
            case 23:
                throw new UnsupportedOperationException("library-internal: InstantKt.f");
            case 24:
                throw new UnsupportedOperationException("library-internal: InstantKt.d");
            case 25: {
                SemanticsPropertyReceiver semanticsPropertyReceiver = (SemanticsPropertyReceiver) obj;
                // Writes the fixed content-description string onto the receiver, so accessibility
                // services read that text for the node. It returns Unit because the lambda's
                // result is ignored.
                SemanticsPropertiesKt.setContentDescription(semanticsPropertyReceiver, "使用该胶卷");
                return Unit.INSTANCE;
            }
            case 26:
                throw new UnsupportedOperationException("library-internal: LazyGridIntervalContent.g");
            case 27:
                throw new UnsupportedOperationException("library-internal: LazyGridMeasureKt.c");
            case 28:
                throw new UnsupportedOperationException("library-internal: LazyGridState.d");
            default:
                throw new UnsupportedOperationException("library-internal: LazyGridStateKt.d");
        }
    }
}
