/*
 * A coroutine exception handler that, below API 28, passes exceptions to the platform's
 * uncaught-exception pre-handler, found by reflection on Thread; on API 28 and later it does
 * nothing. The reflected Method is looked up once and cached in _preHandler.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this as a marker for not looked up yet; afterwards it holds the Method, or null when
     * the lookup failed, so a failed lookup is not retried.
     */
    private volatile Object _preHandler = this;

    public LoggingExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public void handleException(CoroutineContext context, Throwable exception) {
        try {
            Method method;
            if (Build.VERSION.SDK_INT < 28) {
                Object cached = this._preHandler;
                Thread.UncaughtExceptionHandler systemHandler = null;
                if (cached == this) {
                    try {
                        Method method2 = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                        Method it = method2;
                        // Only a public static method can be invoked with a null receiver below,
                        // so anything else is treated as absent.
                        if (!Modifier.isPublic(it.getModifiers()) || !Modifier.isStatic(it.getModifiers())) {
                            it = null;
                        }
                        method = it;
                    } catch (Throwable th) {
                        method = null;
                    }
                    this._preHandler = method;
                } else {
                    method = (Method) cached;
                }
                Object preHandler = method != null ? method.invoke(null, new Object[0]) : null;
                if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                    systemHandler = (Thread.UncaughtExceptionHandler) preHandler;
                }
                if (systemHandler != null) {
                    systemHandler.uncaughtException(Thread.currentThread(), exception);
                }
            }
        } catch (Throwable undeclared) {
            // Anything thrown here, including checked reflection exceptions, is rethrown unchanged
            // rather than wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without a throws clause; the return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
