/*
 * Runs start-up work in two steps chosen by mode: mode 0 only hands a mode-1 copy of itself to a
 * new background executor, and any other mode calls CollectionFilter.start with the stored
 * context.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WarmUpTask implements Runnable {
    public final byte mode;
    public final Context context;

    public WarmUpTask(Context context, byte mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                // hands the actual work to a single background thread
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new WarmUpTask(context, (byte) 1));
                return;
            default:
                CollectionFilter.start(context, new ModeAction((byte) 1), CollectionFilter.DEFAULT, false);
                return;
        }
    }
}
