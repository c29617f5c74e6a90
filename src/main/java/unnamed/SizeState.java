/*
 * Mutable holder for a selected flag, a width, a height and a visibility flag.
 */
package unnamed;

public final class SizeState {
	public boolean selected;
	public int width, height;
	public boolean visible;
}
