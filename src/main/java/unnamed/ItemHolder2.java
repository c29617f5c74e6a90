/*
 * Wraps one mutable, initially empty raw ArrayList behind a final field.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemHolder2 {
    public final ArrayList items = new ArrayList();
}
