/*
 * Holds one Class reference, fixed at construction.
 */
package unnamed;

public final class TypeHolder
{
    public final Class type;

    public TypeHolder(final Class type) {
        super();
        this.type = type;
    }
}
