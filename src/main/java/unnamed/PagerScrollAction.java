/*
 * One-argument callback that takes an int and starts a coroutine in the given scope to act on the
 * pager, with the kind byte selecting which PagerScrollLambda variant runs. Kinds 0 and 1 map to
 * variants 1 and 0, kind 2 to variant 2, and any other kind to variant 3. It returns Unit at once
 * without waiting for the launched work.
 */
package unnamed;

import androidx.compose.foundation.pager.PagerState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PagerScrollAction implements Function1 {
    public final byte kind;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final PagerState pagerState;

    public PagerScrollAction(byte b, kotlinx.coroutines.CoroutineScope coroutineContextProvider, PagerState pagerState) {
        this.kind = b;
        this.scope = coroutineContextProvider;
        this.pagerState = pagerState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        kotlinx.coroutines.CoroutineScope coroutineContextProvider = this.scope;
        PagerState pagerState = this.pagerState;
        // The argument must be a Number; its int value is what the lambda receives.
        int intValue = ((Number) obj).intValue();
        switch (b) {
            case 0:
                CoroutineBuilders.async(coroutineContextProvider, null, null, new PagerScrollLambda(pagerState, intValue, null, (byte) 1), 3);
                return Unit.INSTANCE;
            case 1:
                CoroutineBuilders.async(coroutineContextProvider, null, null, new PagerScrollLambda(pagerState, intValue, null, (byte) 0), 3);
                return Unit.INSTANCE;
            case 2:
                CoroutineBuilders.async(coroutineContextProvider, null, null, new PagerScrollLambda(pagerState, intValue, null, (byte) 2), 3);
                return Unit.INSTANCE;
            default:
                CoroutineBuilders.async(coroutineContextProvider, null, null, new PagerScrollLambda(pagerState, intValue, null, (byte) 3), 3);
                return Unit.INSTANCE;
        }
    }
}
