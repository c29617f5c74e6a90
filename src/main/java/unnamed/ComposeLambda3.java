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

/**
 * One Function1 dispatching on the byte tag. The argument is cast to the type each tag expects, so
 * a mismatched argument throws ClassCastException.
 */
public final class ComposeLambda3 implements Function1 {
    public final byte invoke;

    public ComposeLambda3(byte b) {
        this.invoke = b;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.invoke) {
            case 0:
                return new ScreenComposable((byte) 0);
            case 1: {
                PopUpToOptions popUpToOptions = (PopUpToOptions) obj;
                popUpToOptions.inclusive = true;
                // The route is a non-blank constant, so this branch always runs. It sets
                // inclusive, the route, popUpToId -1 and saveState false.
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
                popUpToOptions.inclusive = true;
                return Unit.INSTANCE;
            }
            case 3: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                // %02x on a Byte prints two lowercase hex digits, with negatives taken as
                // unsigned. For example, 10→"0a" and (byte)-1→"ff". Tags 3 and 4 behave
                // identically.
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 4: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 5:
                return FloatingActionButtonKt.g((SemanticsPropertyReceiver) obj);
            case 6:
                // Tag 6 ignores its argument and always returns 300L.
                return 300L;
            case 7:
                // Tag 7 returns its argument unchanged.
                return obj;
            case 8:
                return FontFamilyResolverImpl.a((TypefaceResult.Immutable) obj);
            case 9:
                return FontFamilyResolverImpl.e((TypefaceResult.Immutable) obj);
            case 10:
                return FontListFontFamilyTypefaceAdapter.a((TypefaceRequest) obj);
            case 11:
                return GlobalSnapshot.a(obj);
            case 12:
                return IconButtonKt.n((SemanticsPropertyReceiver) obj);
            case 13:
                return IconButtonKt.o((SemanticsPropertyReceiver) obj);
            case 14:
                return IconButtonKt.i((SemanticsPropertyReceiver) obj);
            case 15:
                return IconButtonKt.c((SemanticsPropertyReceiver) obj);
            case 16:
                return IconButtonKt.h((SemanticsPropertyReceiver) obj);
            case 17:
                return IconKt.g((ContentDrawScope) obj);
            case 18:
                return ImeEditCommand_androidKt.g((TextFieldBuffer) obj);
            case 19:
                return InstantKt.b((Character) obj);
            case 20:
                return InstantKt.e((Character) obj);
            case 21:
                return InstantKt.c((Character) obj);
            case 22:
                return InstantKt.a((Character) obj);
            case 23:
                return InstantKt.f((Character) obj);
            case 24:
                return InstantKt.d((Character) obj);
            case 25: {
                SemanticsPropertyReceiver semanticsPropertyReceiver = (SemanticsPropertyReceiver) obj;
                SemanticsPropertiesKt.setContentDescription(semanticsPropertyReceiver, "使用该胶卷");
                return Unit.INSTANCE;
            }
            case 26:
                return LazyGridIntervalContent.g((LazyGridItemSpanScope) obj);
            case 27:
                return LazyGridMeasureKt.c((Placeable.PlacementScope) obj);
            case 28:
                return LazyGridState.d((List) obj);
            default:
                // Every tag not listed, including negatives and values above 28, lands here and
                // casts the argument to Integer.
                return LazyGridStateKt.d((Integer) obj);
        }
    }
}
