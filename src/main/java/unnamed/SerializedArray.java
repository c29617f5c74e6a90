/*
 * Serializable holder of an element array; on deserialization readResolve replaces it with rb1.k
 * applied to those elements.
 */
package unnamed;

import java.io.Serializable;

public final class SerializedArray implements Serializable {
    public final Object[] elements;

    public SerializedArray(Object[] elements) {
        this.elements = elements;
    }

    public Object readResolve() {
        return rb1.k((Object[]) this.elements);
    }
}
