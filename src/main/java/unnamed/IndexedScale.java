/*
 * Immutable pair of an integer index and a float scale value.
 */
package unnamed;

public final class IndexedScale {
    public final int index;
    public final float scale;

    public IndexedScale(int i, float f) {
        this.index = i;
        this.scale = f;
    }
}
