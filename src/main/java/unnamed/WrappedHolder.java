/*
 * Message builder over a HolderValue. getHolder returns the inherited defaultInstance, and clone
 * returns what copyBuilder returns instead of calling Object.clone.
 */
package unnamed;

public final class WrappedHolder extends AbstractMessageBuilder implements HolderOwner {
    public WrappedHolder(HolderValue holder) {
        super(holder);
    }

    @Override
    public final HolderValue getHolder() {
        return this.defaultInstance;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }
}
