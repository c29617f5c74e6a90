/*
 * Holds two doubles as an immutable value with field-wise equality, hashing and a readable
 * toString.
 */
package unnamed;

public final class GapRatios {
    public final double centerRatio;
    public final double widthRatio;

    public GapRatios(double centerRatio, double widthRatio) {
        this.centerRatio = centerRatio;
        this.widthRatio = widthRatio;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GapRatios)) {
            return false;
        }
        GapRatios gapRatios = (GapRatios) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which matches Double.hashCode, so equal objects hash alike.
        if (Double.compare(this.centerRatio, gapRatios.centerRatio) != 0) {
            return false;
        }
        return Double.compare(this.widthRatio, gapRatios.widthRatio) == 0;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination, with centerRatio as the first field.
        return Double.hashCode(this.widthRatio) + (Double.hashCode(this.centerRatio) * 31);
    }

    @Override
    public final String toString() {
        return "GapRatios(centerRatio=" + this.centerRatio + ", widthRatio=" + this.widthRatio + ")";
    }
}
