/*
 * Pairs a container adapter with a key object and exposes them through the AdapterDelegate
 * accessors, getKey returning the stored callback and getContainer the stored container.
 */
package unnamed;

public final class CoordinatorLayoutDelegate extends AdapterDelegate {
    public final KindedAdapter container;
    public final KeyType callback;

    public CoordinatorLayoutDelegate(KindedAdapter coordinatorLayoutCompat, KeyType onApplyWindowInsetsListener) {
        this.container = coordinatorLayoutCompat;
        this.callback = onApplyWindowInsetsListener;
    }

    @Override
    public KeyType getKey() {
        return this.callback;
    }

    @Override
    public KindedAdapterBase getContainer() {
        return this.container;
    }
}
