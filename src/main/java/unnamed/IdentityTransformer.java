/*
 * Returns the wrapper it is given, unchanged, as a pass-through ValueTransformer.
 */
package unnamed;

public final class IdentityTransformer implements ValueTransformer {
    @Override
    public final ToStringWrapper transform(ToStringWrapper toStringWrapper) {
        return toStringWrapper;
    }
}
