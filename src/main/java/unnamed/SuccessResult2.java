/*
 * A success result whose output data is always Data.EMPTY, with equality and hashing based on that
 * data.
 */
package unnamed;

public final class SuccessResult2 extends ResultBase{
    // region Member variables.
    public final Data outputData;
    // endregion

    // region Constructors.

    public SuccessResult2() {
        outputData = Data.EMPTY;
    }

    // endregion

    // region Methods.

    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        // Requires an exact class match, so a different ResultBase type is never equal, even with
        // equal data.
        if (SuccessResult2.class != other.getClass()) return false;

        final SuccessResult2 that = (SuccessResult2) other;
        return outputData.equals(that.outputData);
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with the class name so it differs from other types that hash the same
        // data, then folds in the data hash with a multiplier of 31.
        int result = SuccessResult2.class.getName().hashCode();
        result = 31 * result + outputData.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Success {"
                + "mOutputData=" + outputData
                + '}';
    }

    // endregion
}
