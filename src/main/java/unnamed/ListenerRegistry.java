/*
 * Holds a copy-on-write listener set and a volatile activity reference that starts as null.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {

    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public volatile androidx.activity.ComponentActivity listener = null;

}
