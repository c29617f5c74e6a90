/*
 * Three-argument Kotlin function whose behavior is fixed by a mode byte given at construction.
 * Mode 0 forwards the callback, two pointer changes and an offset to DragGestureDetectorKt.o and
 * returns that call's result. Any other mode treats the arguments as year, month and day, and
 * passes the callback the epoch milliseconds of noon on that day in the default time zone, then
 * returns Unit.
 */
package unnamed;

import androidx.compose.foundation.gestures.DragGestureDetectorKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import com.selrotec.NativeFilmRollDetailActivity;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class GestureOrDateHandler implements Function3 {
    public final byte mode;
    public final Function1 callback;

    public GestureOrDateHandler(Function1 callback, byte mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte mode = this.mode;
        Function1 callback = this.callback;
        switch (mode) {
            case 0:
                return DragGestureDetectorKt.o(callback, (PointerInputChange) obj, (PointerInputChange) obj2, (Offset) obj3);
            default: {
                int selectedYear = (Integer) obj;
                int selectedMonth = (Integer) obj2;
                int selectedDay = (Integer) obj3;
                int unset = NativeFilmRollDetailActivity.UNSET;
                Calendar calendar = Calendar.getInstance();
                // Sets the time to 12:00:00 local time. The month is Calendar's zero-based value,
                // so 0 means January. Milliseconds are cleared next so two calls for the same day
                // give equal values.
                calendar.set(selectedYear, selectedMonth, selectedDay, 12, 0, 0);
                // 14 is Calendar.MILLISECOND
                calendar.set(14, 0);
                callback.invoke(Long.valueOf(calendar.getTimeInMillis()));
                return Unit.INSTANCE;
            }
        }
    }
}
