/*
 * Keeps one lazily started, background-priority HandlerThread for the process, plus a Handler on
 * its Looper. Both static getters lock the class and start the thread on first use, and post
 * queues work on that handler.
 */
package com.baidu.xclient.gdid.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    public static BackgroundThread instance;
    public static Handler handler;

    public static BackgroundThread getInstance() {
        BackgroundThread backgroundThread;
        synchronized (BackgroundThread.class) {
            ensureStarted();
            backgroundThread = instance;
        }
        return backgroundThread;
    }

    public BackgroundThread() {
        // 10 is the value of Process.THREAD_PRIORITY_BACKGROUND, used here as the thread priority.
        super("BackgroundThread", 10);
    }

    public static Handler getHandler() {
        Handler backgroundHandler;
        synchronized (BackgroundThread.class) {
            ensureStarted();
            backgroundHandler = handler;
        }
        return backgroundHandler;
    }

    /**
     * getInstance and getHandler call this while holding the class lock, so only one thread and
     * one handler are created. getLooper blocks until the just-started thread has prepared its
     * Looper.
     */
    public static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    /**
     * A null runnable is ignored, and a failure while posting is passed to Logger2.log rather than
     * thrown. The work goes to the shared static handler.
     */
    public void post(Runnable paramRunnable) {
        if (paramRunnable == null)
            return;
        try {
            getHandler().post(paramRunnable);
            return;
        } catch (Throwable e) {
            Logger2.log(e);
        }
    }

}
