/*
 * Abstract type whose single method turns a List into a SessionBridge.
 */
package unnamed;

import java.util.List;

public abstract class ListTransformer {
    public abstract SessionBridge transform(List list);
}
