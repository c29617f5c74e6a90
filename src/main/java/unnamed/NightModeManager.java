/*
 * A base for night-mode delegates, keeping a static list of weak references to registered
 * delegates, guarded by a shared lock.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public abstract class NightModeManager {
    public static final int MODE_UNSET;
    public static final WeakReferenceList delegates;
    public static final Object lock;

    public abstract boolean applyLocalNightMode(int nightMode);

    public abstract void refresh();

    static {
        new ArrayDeque();
        MODE_UNSET = -100;
        delegates = new WeakReferenceList(0);
        lock = new Object();
    }

    /**
     * Besides the given delegate, it also drops entries whose referent has been garbage collected,
     * so each call prunes dead references.
     */
    public static void removeDelegate(NightModeDelegate delegate) {
        synchronized (lock) {
            WeakReferenceList list = delegates;
            WeakListIterator iterator = new WeakListIterator(list);
            while (iterator.hasNext()) {
                Object o = ((WeakReference) iterator.next()).get();
                if (o == delegate || o == null) {
                    iterator.remove();
                }
            }
        }
    }
}
