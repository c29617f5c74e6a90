/*
 * Thread factory with two naming schemes chosen by the kind byte. Kind 0 names threads with the
 * arch_disk_io_ prefix. Any other kind first calls CommonHelpers.clearState and then uses the
 * MspTaskHelper NEW # prefix. Each new thread takes the next value of the atomic counter as its
 * suffix, so names stay unique across threads.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final AtomicInteger counter;
    public final byte kind;

    public NamedThreadFactory2(byte b) {
        this.kind = b;
        // Kind 1 counts from 1, so its first thread is named "MspTaskHelper NEW #1". Kind 0 and
        // every other kind count from 0.
        switch (b) {
            case 0:
                this.counter = new AtomicInteger(0);
                break;
            case 1:
                this.counter = new AtomicInteger(1);
                break;
            default:
                this.counter = new AtomicInteger(0);
                break;
        }
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        byte b = this.kind;
        AtomicInteger atomicInteger = this.counter;
        switch (b) {
            case 0:
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + atomicInteger.getAndIncrement());
                return thread;
            default:
                CommonHelpers.clearState("TaskHelper", "newThread create coreSize=4 kat=2");
                return new Thread(runnable, "MspTaskHelper NEW #" + atomicInteger.getAndIncrement());
        }
    }
}
