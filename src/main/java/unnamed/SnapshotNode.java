/*
 * NodeBase subclass whose clone returns copyBuilder() and whose getContainer returns the inherited
 * exports field. The constructor passes its metadata straight to NodeBase.
 */
package unnamed;

public final class SnapshotNode extends NodeBase implements CopyableInterface {
    @Override
    public final MessageFactory getContainer() {
        return exports;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }

    public SnapshotNode(MessageFactory existingMetadata) {
        super(existingMetadata);
    }
}
