/*
 * Supplies a value on demand through a single argument-free apply method.
 */
package unnamed;

public interface ValueProvider {

    Object apply();
}
