/*
 * Cancellation exception carrying the timeout coroutine that raised it; the job field is
 * transient, so it is dropped when the exception is serialized.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineTimeoutException extends CancellationException {
    public final transient kotlinx.coroutines.Job job;

    public CoroutineTimeoutException(String str, TimeoutCoroutine timeoutCoroutine) {
        super(str);
        this.job = timeoutCoroutine;
    }
}
