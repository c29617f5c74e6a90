/*
 * Turns the binder of a bound service into an OpenIdInterface, stores it on the shared holder and
 * wakes one thread waiting on the holder's lock. A disconnect only clears the stored interface.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class OpenIdServiceConnection implements ServiceConnection {

    public final LazyViewModelDelegate holder;

    public OpenIdServiceConnection(LazyViewModelDelegate holder) {
        this.holder = holder;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LazyViewModelDelegate holder = this.holder;
        // Touches the stub class so it is initialized.
        int stubCode = OpenIdStub.stubCode;
        OpenIdInterface openIdInterface;

        if (service == null) {
            openIdInterface = null;
        } else {
            // A matching local interface means the service lives in this process and can be called
            // directly; otherwise calls go through a proxy that wraps the binder.
            IInterface localInterface = service.queryLocalInterface("com.heytap.openid.IOpenID");
            if (localInterface != null && localInterface instanceof OpenIdInterface) {
                openIdInterface = (OpenIdInterface) localInterface;
            } else {
                OpenIdServiceProxy proxy = new OpenIdServiceProxy();
                proxy.binder = service;
                openIdInterface = proxy;
            }
        }
        // Set before notify so a woken waiter sees the interface; a null binder still stores null
        // and still notifies, so the waiter is not left blocked.
        holder.service = openIdInterface;
        // notify must run while the lock is held, or it throws IllegalMonitorStateException; it
        // wakes at most one waiting thread.
        synchronized (this.holder.lock) {
            this.holder.lock.notify();
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // No notify here; readers see null until the next connection.
        this.holder.service = null;
    }
}
