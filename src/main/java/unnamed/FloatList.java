/*
 * Abstract random-access type that adds one abstract operation taking a float.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class FloatList extends MutabilityAware implements RandomAccess, ContextElement {
    public abstract void setValue(float f);
}
