// Stand-in for the Baidu security SDK's thread factory: the SDK is not served here. Pool threads
// are named daemon threads.
package com.baidu.mshield.x6.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "mshield-pool-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
