/*
 * Wraps one of four date-picker helper calls as a no-argument function that closes over a
 * coroutine scope and a LazyListState. The kind byte, fixed at construction, decides in invoke
 * which helper runs. Kinds 0 and 1 return the helper's result unchanged, while kind 2 and every
 * other value return the helper's boolean boxed as a Boolean.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.DatePickerKt;
import androidx.compose.material3.DateRangePickerKt;

import kotlin.jvm.functions.Function0;

public final class DatePickerAction implements Function0 {
    public final byte kind;

    public final kotlinx.coroutines.CoroutineScope scope;

    public final LazyListState listState;

    public DatePickerAction(LazyListState lazyListState, kotlinx.coroutines.CoroutineScope coroutineContextProvider, byte b) {
        this.kind = b;
        this.listState = lazyListState;
        this.scope = coroutineContextProvider;
    }

    /**
     * Fills the same fields as the other constructor and differs only in parameter order, so
     * callers with either argument order build identical objects.
     */
    public DatePickerAction(kotlinx.coroutines.CoroutineScope coroutineContextProvider, LazyListState lazyListState, byte b) {
        this.kind = b;
        this.scope = coroutineContextProvider;
        this.listState = lazyListState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        byte b = this.kind;
        kotlinx.coroutines.CoroutineScope coroutineContextProvider = this.scope;
        LazyListState lazyListState = this.listState;
        switch (b) {
            case 0:
                return DatePickerKt.r(coroutineContextProvider, lazyListState);
            case 1:
                return DatePickerKt.B(coroutineContextProvider, lazyListState);
            case 2:
                return Boolean.valueOf(DateRangePickerKt.c(coroutineContextProvider, lazyListState));
            default:
                return Boolean.valueOf(DateRangePickerKt.h(coroutineContextProvider, lazyListState));
        }
    }
}
