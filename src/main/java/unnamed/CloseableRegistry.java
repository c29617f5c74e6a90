/*
 * Holds AutoCloseable objects in insertion order, guarded by a lock, until the volatile closed
 * flag is set. After that, additions are closed at once instead of stored, and close failures go
 * to a handler rather than being thrown.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseableRegistry {
    public final LinkedHashSet closeables = new LinkedHashSet<>();
    public final LinkedHashMap map = new LinkedHashMap<>();
    public volatile boolean closed;
    public final ByteSource lock = new ByteSource((byte) 5);

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                VerticalSpacer.close(closeable);
            } catch (Exception e) {
                CoroutineSuspension.handleException(e);
            }
        }
    }

    public final void addCloseable(AutoCloseable closeable) {
        // getClass() makes a null argument fail with NullPointerException before anything is
        // stored or closed.
        closeable.getClass();
        if (!this.closed) {
            synchronized (this.lock) {
                this.closeables.add(closeable);
            }
            return;
        }
        closeQuietly(closeable);
    }
}
