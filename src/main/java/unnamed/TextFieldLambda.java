/*
 * Packs the arguments of one of two composable calls into a two-argument function, and the
 * constructor that is used sets the variant. The fields are shared, so each one holds a different
 * type depending on the variant. Variant 0 stores text-field selection objects and throws
 * UnsupportedOperationException when invoked. Variant 1 stores scanner-picker arguments and, when
 * invoked, calls ScannerPickerScreen with them and the supplied Composer, then returns Unit.
 */
package unnamed;

import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.unit.Density;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldLambda implements Function2 {
    public final byte variant;
    public final Object actualTitle;
    public final boolean all;
    public final Object canFilter;
    public final Object context;
    public final int format;
    public final Object layout;
    public final Function1 onPageChange;
    public final Object title;
    public final boolean visible;

    /**
     * Sets variant 0: the manager goes to title, the state to canFilter, the value to context, the
     * mapping to layout and the density to actualTitle.
     */
    public TextFieldLambda(TextFieldSelectionManager obj, LegacyTextFieldState obj2, boolean z, boolean z2, Function1 function1, TextFieldValue obj3, OffsetMapping obj4, Density obj5, int i) {
        this.variant = (byte) 0;
        this.title = obj;
        this.canFilter = obj2;
        this.all = z;
        this.visible = z2;
        this.onPageChange = function1;
        this.context = obj3;
        this.layout = obj4;
        this.actualTitle = obj5;
        this.format = i;
    }

    /**
     * Sets variant 1: the three lists go to title, canFilter and context, the String to layout and
     * the Function0 to actualTitle; i becomes format even though it is the first parameter.
     */
    public TextFieldLambda(int i, String str, List list, List list2, List list3, Function0 function0, Function1 function1, boolean z, boolean z2) {
        this.variant = (byte) 1;
        this.title = list;
        this.all = z;
        this.canFilter = list2;
        this.context = list3;
        this.visible = z2;
        this.layout = str;
        this.actualTitle = function0;
        this.onPageChange = function1;
        this.format = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The per-branch casts match the types each constructor stored, so they hold for any
        // object built through those constructors.
        byte b = this.variant;
        Object obj3 = this.actualTitle;
        Object obj4 = this.layout;
        Object obj5 = this.context;
        Object obj6 = this.canFilter;
        Object obj7 = this.title;
        switch (b) {
            case 0:
                TextFieldSelectionManager textFieldSelectionManager = (TextFieldSelectionManager) obj7;
                LegacyTextFieldState legacyTextFieldState = (LegacyTextFieldState) obj6;
                TextFieldValue textFieldValue = (TextFieldValue) obj5;
                OffsetMapping offsetMapping = (OffsetMapping) obj4;
                Density density = (Density) obj3;
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                throw new UnsupportedOperationException("library-internal: CoreTextFieldKt.d");
            default:
                List list = (List) obj7;
                List list2 = (List) obj6;
                List list3 = (List) obj5;
                String str = (String) obj4;
                Function0 function0 = (Function0) obj3;
                Composer composer2 = (Composer) obj;
                // Sets bit 0 of the stored flags before updating them; for example, a format of 6
                // becomes 7.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.format | 1);
                ScannerPickerScreenKt.ScannerPickerScreen(list, this.all, list2, list3, this.visible, str, function0, this.onPageChange, composer2, updateChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
