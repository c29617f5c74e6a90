/*
 * Mutable builder for a shape appearance with four corners, each described by a corner shape, a
 * size and an edge. The no-argument constructor fills all twelve parts with defaults, and build
 * copies their references into a new ShapeAppearance.
 */
package unnamed;

public final class ShapeAppearanceBuilder {
    public CornerShape topLeftCorner;
    public CornerShape topRightCorner;
    public CornerShape bottomRightCorner;
    public CornerShape bottomLeftCorner;
    public CornerSizing topLeftSize;
    public CornerSizing topRightSize;
    public CornerSizing bottomRightSize;
    public CornerSizing bottomLeftSize;
    public EdgeShape topLeftEdge;
    public EdgeShape topRightEdge;
    public EdgeShape bottomRightEdge;
    public EdgeShape bottomLeftEdge;

    public ShapeAppearanceBuilder() {
        // Each corner gets its own instance, so replacing or changing one corner's object leaves
        // the other corners alone.
        this.topLeftCorner = new CornerTreatmentDefault((byte) 6);
        this.topRightCorner = new CornerTreatmentDefault((byte) 6);
        this.bottomRightCorner = new CornerTreatmentDefault((byte) 6);
        this.bottomLeftCorner = new CornerTreatmentDefault((byte) 6);
        // Every corner size defaults to a fixed size of 0.
        this.topLeftSize = new FixedSize(0.0f);
        this.topRightSize = new FixedSize(0.0f);
        this.bottomRightSize = new FixedSize(0.0f);
        this.bottomLeftSize = new FixedSize(0.0f);
        this.topLeftEdge = new EdgeShape((byte) 0);
        this.topRightEdge = new EdgeShape((byte) 0);
        this.bottomRightEdge = new EdgeShape((byte) 0);
        this.bottomLeftEdge = new EdgeShape((byte) 0);
    }

    public final ShapeAppearance build() {
        // All twelve fields are overwritten below, so anything the int constructor set for them is
        // replaced.
        ShapeAppearance appearance = new ShapeAppearance(0);
        appearance.topLeftCorner = this.topLeftCorner;
        appearance.topRightCorner = this.topRightCorner;
        appearance.bottomRightCorner = this.bottomRightCorner;
        appearance.bottomLeftCorner = this.bottomLeftCorner;
        appearance.topLeftSize = this.topLeftSize;
        appearance.topRightSize = this.topRightSize;
        appearance.bottomRightSize = this.bottomRightSize;
        appearance.bottomLeftSize = this.bottomLeftSize;
        appearance.topLeftEdge = this.topLeftEdge;
        appearance.topRightEdge = this.topRightEdge;
        appearance.bottomRightEdge = this.bottomRightEdge;
        appearance.bottomLeftEdge = this.bottomLeftEdge;
        // Parts are shared, not copied: two builds from one builder reference the same part
        // objects.
        return appearance;
    }

    // Leaves every part unset.
    public ShapeAppearanceBuilder(int ignored) {
    }
}
