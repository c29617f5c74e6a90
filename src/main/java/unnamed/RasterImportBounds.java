/*
 * Value type holding an image's stored pixel size and its EXIF rotation. Its getters give the size
 * as displayed after that rotation, and equals, hashCode and toString are all based on the three
 * fields.
 */
package unnamed;

public final class RasterImportBounds {
    public final int rawWidth;
    public final int rawHeight;
    public final int exifRotationDegrees;

    public RasterImportBounds(int rawWidth, int rawHeight, int exifRotationDegrees) {
        this.rawWidth = rawWidth;
        this.rawHeight = rawHeight;
        this.exifRotationDegrees = exifRotationDegrees;
    }

    public final int getOrientedHeight() {
        int orientedWidth = this.exifRotationDegrees;

        // Only exactly 90 or 270 swap the axes; 0, 180 and any other value keep the raw sides. For
        // example, a 4000x3000 image at 90 gives an oriented height of 4000.
        if (orientedWidth != 90 && orientedWidth != 270) {
            return rawHeight;
        } else {
            return rawWidth;
        }
    }

    public final int getOrientedWidth() {
        int orientedWidth = this.exifRotationDegrees;

        // Same rule as the height getter; a 4000x3000 image at 270 gives an oriented width of
        // 3000.
        if (orientedWidth != 90 && orientedWidth != 270) {
            return rawWidth;
        } else {
            return rawHeight;
        }
    }

    @Override
    public final int hashCode() {
        // Combines as (w*31 + h)*31 + rotation; for example, 2, 3 and 90 give 2105.
        int hash = Integer.hashCode(this.rawWidth) * 31;
        int mixed = (hash + Integer.hashCode(this.rawHeight)) * 31;
        return Integer.hashCode(this.exifRotationDegrees) + mixed;
    }

    @Override
    public final String toString() {
        StringBuilder builder = DrawableFactory.joinParts("RasterImportBounds(rawWidth=", this.rawWidth, this.rawHeight, ", rawHeight=", ", exifRotationDegrees=");
        return builder.append(this.exifRotationDegrees).append(")").toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RasterImportBounds)) {
            return false;
        } else {
            RasterImportBounds rasterimportbounds = (RasterImportBounds) other;

            // Compares the same three fields that hashCode combines, so equal objects always hash
            // alike.
            if (this.rawWidth != rasterimportbounds.rawWidth) {
                return false;
            } else if (this.rawHeight != rasterimportbounds.rawHeight) {
                return false;
            } else {
                return this.exifRotationDegrees == rasterimportbounds.exifRotationDegrees;
            }
        }
    }
}
