/*
 * Exposes whatever IBinder is in the public binder field through BinderInterface, returning null
 * until the field is assigned.
 */
package unnamed;

import android.os.IBinder;

public final class BinderHolder implements BinderInterface {
    public IBinder binder;

    @Override // unnamed.BinderInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
