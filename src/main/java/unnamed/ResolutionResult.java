/*
 * Immutable value holding four counts (candidates, renamed, unresolved and affected rolls), with
 * field-by-field equality and a matching hash.
 */
package unnamed;

public final class ResolutionResult {
    public final int candidates;
    public final int renamed;
    public final int unresolved;
    public final int affectedRolls;

    public ResolutionResult(int candidates, int renamed, int unresolved, int affectedRolls) {
        this.candidates = candidates;
        this.renamed = renamed;
        this.unresolved = unresolved;
        this.affectedRolls = affectedRolls;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolutionResult)) {
            return false;
        }
        ResolutionResult resolutionResult = (ResolutionResult) obj;
        if (this.candidates != resolutionResult.candidates) {
            return false;
        }
        if (this.renamed != resolutionResult.renamed) {
            return false;
        }
        if (this.unresolved != resolutionResult.unresolved) {
            return false;
        }
        return this.affectedRolls == resolutionResult.affectedRolls;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31; e.g. counts 1, 2, 3, 4 give
        // ((1*31+2)*31+3)*31+4 = 31810.
        return Integer.hashCode(this.affectedRolls) + (Integer.hashCode(this.unresolved) + (Integer.hashCode(this.renamed) + Integer.hashCode(this.candidates) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // DrawableFactory.pairLabelBuilder assembles the text for the first two counts and their
        // labels, then the last two counts and the closing parenthesis are appended.
        return DrawableFactory.pairLabelBuilder("Result(candidates=", this.candidates, this.renamed, ", renamed=", ", unresolved=").append(this.unresolved).append(", affectedRolls=").append(this.affectedRolls).append(")").toString();
    }
}
