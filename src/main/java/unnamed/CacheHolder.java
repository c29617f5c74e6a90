/*
 * Holds one shared, untyped ConcurrentHashMap in a static field for the whole process.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheHolder {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
}
