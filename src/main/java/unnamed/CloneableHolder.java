/*
 * Builder that exposes its defaultInstance as the HolderOwner delegate and implements clone by
 * returning copyBuilder().
 */
package unnamed;

public final class CloneableHolder extends AbstractMessageBuilder implements HolderOwner {
    @Override
    public final HolderValue getDelegate() {
        return this.defaultInstance;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }

    public CloneableHolder(HolderValue holder) {
        super(holder);
    }
}
