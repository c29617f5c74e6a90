/*
 * Callback taking a PointerSegment and an int position to bind one item.
 */
package unnamed;

public interface ItemBindListener {
    void bind(PointerSegment segment, int i);
}
