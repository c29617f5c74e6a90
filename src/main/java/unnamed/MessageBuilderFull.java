/*
 * Concrete builder whose clone is copyBuilder, so the copy shares the frozen instance, and whose
 * getDefaultInstance returns the constructor's default.
 */
package unnamed;

public final class MessageBuilderFull extends AbstractMessageBuilder implements HolderOwner {
    public MessageBuilderFull(HolderValue defaultInstance) {
        super(defaultInstance);
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }

    @Override
    public final HolderValue getDefaultInstance() {
        return this.defaultInstance;
    }
}
