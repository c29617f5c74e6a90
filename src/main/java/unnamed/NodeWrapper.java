/*
 * Message builder holding a node. getNode returns that node, and clone returns copyBuilder's
 * result instead of Object.clone's copy.
 */
package unnamed;

public final class NodeWrapper extends AbstractMessageBuilder implements HolderOwner {
    public NodeWrapper(HolderValue node) {
        super(node);
    }

    @Override
    public final HolderValue getNode() {
        return this.node;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }
}
