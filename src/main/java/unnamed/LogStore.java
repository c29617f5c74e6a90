/*
 * Keeps a process-wide in-memory log as an immutable list inside an AtomicState. append builds an
 * Entry and swaps in a new list with it added, retrying the compare-and-set when another thread
 * changed the list first.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public abstract class LogStore {
    public static final AtomicState logs;

    static {
        new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        new Date();
        logs = AtomicStates.of(CollectionsKt.emptyList());
    }

    /**
     * Throws a NullPointerException if kind or title is null; details is passed on without a
     * check.
     */
    public static void append(EntryKind kind, String title, String details) {
        kind.getClass();
        title.getClass();
        Entry entry = new Entry(kind, title, details);
        AtomicState stateFlow = logs;
        // retry until the update wins; only the newest 2000 entries are kept
        while (true) {
            Object value = stateFlow.getValue();
            // Builds a new list instead of changing the old one; at 2000 entries, adding one drops
            // the oldest, leaving 2000.
            if (stateFlow.compareAndSet(value, CollectionsKt.takeLast(((List) CollectionsKt.plus((Collection) value, (Object) entry)), 2000))) {
                return;
            }
        }
    }
}
