/*
 * Immutable value that holds a primary pointer position captured at commit and a rearm distance,
 * with equality, hashing and a text form over all three floats.
 */
package unnamed;

public final class DirectMoveRearmGate {
    public final float primaryXAtCommit;
    public final float primaryYAtCommit;
    public final float rearmDistance;

    public DirectMoveRearmGate(float primaryXAtCommit, float primaryYAtCommit, float rearmDistance) {
        this.primaryXAtCommit = primaryXAtCommit;
        this.primaryYAtCommit = primaryYAtCommit;
        this.rearmDistance = rearmDistance;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectMoveRearmGate)) {
            return false;
        }
        DirectMoveRearmGate directMoveRearmGate = (DirectMoveRearmGate) obj;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f;
        // hashCode draws on the same three fields.
        return Float.compare(this.primaryXAtCommit, directMoveRearmGate.primaryXAtCommit) == 0 && Float.compare(this.primaryYAtCommit, directMoveRearmGate.primaryYAtCommit) == 0 && Float.compare(this.rearmDistance, directMoveRearmGate.rearmDistance) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.rearmDistance) + HashUtils.combine(this.primaryYAtCommit, Float.hashCode(this.primaryXAtCommit) * 31, 31);
    }

    @Override
    public final String toString() {
        return "DirectMoveRearmGate(primaryXAtCommit=" + this.primaryXAtCommit + ", primaryYAtCommit=" + this.primaryYAtCommit + ", rearmDistance=" + this.rearmDistance + ")";
    }
}
