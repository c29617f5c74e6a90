/*
 * Copy-on-write builder over a HolderValue. It starts with a mutable instance made from an
 * immutable default. buildPartial freezes that instance in place and returns it, and ensureMutable
 * swaps in a fresh mutable copy merged from it. copyBuilder relies on this by letting two builders
 * share one frozen instance.
 */
package unnamed;

public abstract class AbstractMessageBuilder implements HolderOwner, Cloneable {
    public final HolderValue defaultInstance;
    public HolderValue instance;

    public AbstractMessageBuilder(HolderValue defaultInstance) {
        this.defaultInstance = defaultInstance;
        // The default must already be immutable, because every working instance and every copy is
        // made from it. A mutable default makes construction fail.
        if (defaultInstance.isMutable()) {
            Logger2.fail("Default instance must be immutable.");
            throw null;
        }
        this.instance = defaultInstance.newMutableInstance();
    }

    public static void mergeObjects(Object to, Object from) {
        SchemaRegistry registry = SchemaRegistry.instance;
        registry.schemaFor(to.getClass()).mergeFrom(to, from);
    }

    public final HolderValue build() {
        HolderValue partial = buildPartial();
        // build only adds this initialization check on top of buildPartial, so the instance stays
        // frozen even when this throws.
        if (!HolderValue.isInitialized(partial, true)) {
            throw new MissingFieldsException();
        }
        return partial;
    }

    public final HolderValue buildPartial() {
        if (!this.instance.isMutable()) {
            return this.instance;
        }
        HolderValue current = this.instance;
        SchemaRegistry registry = SchemaRegistry.instance;
        // Freezing acts on the very object the builder holds, so the builder's instance stays
        // immutable until ensureMutable replaces it.
        registry.schemaFor(current.getClass()).makeImmutable(current);
        current.markImmutable();
        return this.instance;
    }

    public final AbstractMessageBuilder copyBuilder() {
        AbstractMessageBuilder builder = this.defaultInstance.newBuilderForType();
        builder.instance = buildPartial();
        return builder;
    }

    public final void ensureMutable() {
        if (!this.instance.isMutable()) {
            HolderValue copy = this.defaultInstance.newMutableInstance();
            mergeObjects(copy, this.instance);
            this.instance = copy;
        }
    }
}
