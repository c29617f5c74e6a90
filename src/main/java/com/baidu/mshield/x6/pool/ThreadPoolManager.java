/*
 * Runs PoolTask work on one shared ThreadPoolExecutor whose core size comes from the CPU
 * directories under /sys, with queued tasks taken in priority order. getInstance lazily builds the
 * shared manager under a class lock. execute hands tasks to the executor unless the engine is
 * flagged as unloading. shutdown stops the executor and clears the shared reference, so the next
 * getInstance builds a new pool.
 */
package com.baidu.mshield.x6.pool;

import com.baidu.mshield.x6.EngineImpl;
import com.baidu.mshield.x6.util.ErrorReporter;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ThreadPoolManager {

    public static ThreadPoolManager instance;
    public static int MAX_POOL_SIZE = Integer.MAX_VALUE;
    public static long KEEP_ALIVE_SECONDS = 120L;
    public ThreadPoolExecutor executor;

    public void execute(PoolTask task) {
        try {
            if (EngineImpl.isUnload) {
                return;
            }
            executor.execute(task);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }

    public ThreadPoolManager() {
        // core size: half the CPU count plus two, at most 5
        int coreNum = countCpuCores() / 2 + 2;
        executor = new ThreadPoolExecutor(coreNum > 5 ? 5 : coreNum, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        executor.setThreadFactory(new PoolThreadFactory());
    }

    public static ThreadPoolManager getInstance(){
        ThreadPoolManager manager;
        synchronized (ThreadPoolManager.class) {
            manager = instance;
            if(manager == null){
                manager = new ThreadPoolManager();
                instance = manager;
            }
        }
        return manager;
    }

    public int countCpuCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            // listFiles returns null when the directory cannot be listed, and the resulting
            // exception is caught below, so the count falls back to 2.
            return files.length;
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
        return 2;
    }

    public void shutdown() {
        try {
            synchronized (ThreadPoolManager.class) {
                executor.shutdownNow();
                // The shared reference is cleared only if it still points at this manager, so a
                // newer instance is left in place.
                if (instance == this) {
                    instance = null;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }

}
