/*
 * Captures selectable dates, a locale and a kind as a one-argument function over a List. Both
 * kinds throw UnsupportedOperationException naming a library-internal companion method: 0 names
 * the single-date picker state, any other value the range picker state.
 */
package unnamed;

import androidx.compose.material3.SelectableDates;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

public final class DateSelectionThunk implements Function1 {
    public final byte kind;
    public final Locale locale;
    public final SelectableDates dates;

    public DateSelectionThunk(SelectableDates selectableDates, Locale locale, byte kind) {
        this.kind = kind;
        this.dates = selectableDates;
        this.locale = locale;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        SelectableDates selectableDates = this.dates;
        Locale locale = this.locale;
        // The cast runs before the switch, so a non-List argument fails with ClassCastException
        // before kind is examined.
        List list = (List) obj;
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DatePickerStateImpl.Companion.b");
            default:
                throw new UnsupportedOperationException("library-internal: DateRangePickerStateImpl.Companion.b");
        }
    }
}
