/*
 * Immutable value of four longs, with equality field by field, a hash built from the same fields
 * and a labelled text form.
 */
package unnamed;

public final class RecalculateResult {
    public final long drift;
    public final long maxBytes;
    public final long previousUsedBytes;
    public final long usedBytes;

    /**
     * The parameter order differs from the field declaration order: usedBytes, maxBytes,
     * previousUsedBytes, drift.
     */
    public RecalculateResult(long usedBytes, long maxBytes, long previousUsedBytes, long drift) {
        this.usedBytes = usedBytes;
        this.maxBytes = maxBytes;
        this.previousUsedBytes = previousUsedBytes;
        this.drift = drift;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecalculateResult)) {
            return false;
        }
        RecalculateResult recalculateResult = (RecalculateResult) other;
        // Equal only when the other object is a RecalculateResult and all four longs match. No
        // subclass can exist, because the class is final.
        return this.usedBytes == recalculateResult.usedBytes && this.maxBytes == recalculateResult.maxBytes && this.previousUsedBytes == recalculateResult.previousUsedBytes && this.drift == recalculateResult.drift;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order, starting from usedBytes' hash times 31 and adding
        // drift's hash last.
        int result = Long.hashCode(this.usedBytes) * 31;
        result = DrawableFactory.mixHash(this.maxBytes, result, 31);
        result = DrawableFactory.mixHash(this.previousUsedBytes, result, 31);
        return Long.hashCode(this.drift) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtils2.startBuilder("RecalculateResult(usedBytes=", this.usedBytes, ", maxBytes=");
        builder.append(this.maxBytes);
        ComposeNodeHelper.appendField(builder, ", previousUsedBytes=", this.previousUsedBytes, ", drift=");
        return builder.append(this.drift).append(")").toString();
    }
}
