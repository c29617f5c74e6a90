/*
 * getWrappedScope returns the inherited defaultInstance as in ScopedDelegate, and clone returns
 * the copyBuilder result.
 */
package unnamed;

public final class ScopedDelegateAlt extends AbstractMessageBuilder implements HolderOwner {
    @Override
    public final MessageInstance getWrappedScope() {
        return this.defaultInstance;
    }

    @Override // java.lang.Object
    public final Object clone() {
        return copyBuilder();
    }

    public ScopedDelegateAlt(MessageInstance defaultInstance) {
        super(defaultInstance);
    }
}
