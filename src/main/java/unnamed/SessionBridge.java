/*
 * Interface that reads a value from ActivityScopes, accepts a value together with its first
 * argument, and exposes a DescriptorType.
 */
package unnamed;

public interface SessionBridge {
    Object read(ActivityScopes scopes);

    void accept(k43 encoder, Object obj);

    DescriptorType getState();
}
