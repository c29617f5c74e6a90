/*
 * Message builder that exposes the inherited defaultInstance as its wrapped scope and implements
 * clone with copyBuilder.
 */
package unnamed;

public final class ScopedDelegate extends AbstractMessageBuilder implements HolderOwner {
    @Override
    public final MessageInstance getWrappedScope() {
        return this.defaultInstance;
    }

    @Override // java.lang.Object
    public final Object clone() {
        return copyBuilder();
    }

    public ScopedDelegate(MessageInstance defaultInstance) {
        super(defaultInstance);
    }
}
