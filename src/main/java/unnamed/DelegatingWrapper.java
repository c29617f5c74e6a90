/*
 * Base for wrappers whose toString is the toString of the object returned by delegate().
 */
package unnamed;

public abstract class DelegatingWrapper {
    public abstract java.lang.Object delegate();

    @java.lang.Override
    public java.lang.String toString() {
        return delegate().toString();
    }
}
