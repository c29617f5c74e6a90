/*
 * ColorValue that carries one packed int colour, fixed at construction, with the no-argument
 * constructor supplying a default.
 */
package unnamed;

public final class ColorHolder extends ColorValue {
    public final int color;

    // -256 is opaque yellow (0xFFFFFF00).
    public ColorHolder() {
        this(-256);
    }

    public ColorHolder(int color) {
        this.color = color;
    }
}
