/*
 * Immutable pair of a text string and an enabled flag, both set once by the constructor.
 */
package unnamed;

public final class BooleanStringPair {
    public final java.lang.String text;
    public final boolean enabled;

    public BooleanStringPair(boolean enabled, java.lang.String text) {
        this.enabled = enabled;
        this.text = text;
    }
}
