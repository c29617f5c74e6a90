/*
 * Immutable value holding two bounds, a width, a center ratio and an image width, with equality
 * and hashing over all five fields.
 */
package unnamed;

public final class GapInfo {
    public final int left;
    public final int right;
    public final int width;
    public final double centerRatio;
    public final int imageWidth;

    /**
     * Width is stored as given, and nothing checks it against the two bounds.
     */
    public GapInfo(int x1, int x2, int w, double centerRatio, int imageWidth) {
        this.left = x1;
        this.right = x2;
        this.width = w;
        this.centerRatio = centerRatio;
        this.imageWidth = imageWidth;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GapInfo)) return false;
        GapInfo o = (GapInfo) other;
        // Double.compare makes NaN equal to NaN and separates 0.0 from -0.0, which matches
        // Double.hashCode below and keeps equals consistent with hashCode.
        return left == o.left && right == o.right && width == o.width &&
               Double.compare(centerRatio, o.centerRatio) == 0 && imageWidth == o.imageWidth;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold in field order, so equal objects always produce equal
        // hashes.
        int result = Integer.hashCode(left);
        result = 31 * result + Integer.hashCode(right);
        result = 31 * result + Integer.hashCode(width);
        result = 31 * result + Double.hashCode(centerRatio);
        result = 31 * result + Integer.hashCode(imageWidth);
        return result;
    }

    @Override
    public String toString() {
        return "Gap(left=" + left + ", right=" + right + ", width=" + width +
               ", centerRatio=" + centerRatio + ", imageWidth=" + imageWidth + ")";
    }
}
