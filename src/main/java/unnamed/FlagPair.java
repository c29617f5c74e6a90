/*
 * Immutable pair of boolean flags. The constructor takes relative before available.
 */
package unnamed;

public final class FlagPair {
    public final boolean available;
    public final boolean relative;

    public FlagPair(boolean relative, boolean available) {
        this.relative = relative;
        this.available = available;
    }
}
