/*
 * Starts a suspend function that has a receiver, tied to a completion continuation. It builds the
 * coroutine without interception, wraps it with the context's interceptor, and resumes it with
 * Unit through BundleFactory.dispatchResult. If any of these steps throws, the completion
 * continuation is resumed with the failure and the throwable is rethrown.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineStarter {
    public static final void startCoroutine(Function2 function2, CoroutineHandle receiver, CoroutineHandle completion) {
        try {
            Continuation continuationIntercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, receiver, completion));
            Unit unit = Unit.INSTANCE;
            Result.Companion companion = Result.Companion;
            BundleFactory.dispatchResult(Result.constructor_impl(unit), continuationIntercepted);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            // Resuming completion before the rethrow lets whatever awaits the coroutine see the
            // same error that the direct caller gets.
            completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(th)));
            throw th;
        }
    }
}
