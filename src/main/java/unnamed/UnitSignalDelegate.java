/*
 * Adapts the Unit type to SessionBridge by forwarding each call to a FixedValueBridge built around
 * Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;

/** Bridge for [Unit], backed by a delegate that holds the single Unit value. */
public final class UnitSignalDelegate implements SessionBridge {
    public static final UnitSignalDelegate INSTANCE = new UnitSignalDelegate();
    public final FixedValueBridge delegate = new FixedValueBridge(Unit.INSTANCE);

    @Override
    public void accept(BundleWriter parent, Object value) {
        Unit unit = (Unit) value;
        this.delegate.accept(parent, unit);
    }

    @Override
    public Object read(LifecycleScopes parent) {
        // The delegate's read result is discarded. Only the Unit singleton is returned.
        this.delegate.read(parent);
        return Unit.INSTANCE;
    }

    @Override
    public k83 getState() {
        return this.delegate.getState();
    }
}
