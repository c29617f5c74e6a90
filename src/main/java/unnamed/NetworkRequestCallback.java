/*
 * Bridges connectivity callbacks to a channel. A capability change sends
 * ConstraintsMetResult.INSTANCE, and a loss sends ConstraintStateEvent(7). Each time, the stored
 * job is cancelled and a debug line is logged before the send.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
    public final kotlinx.coroutines.Job job;
    public final ChannelCoroutineWrapper callback;

    public NetworkRequestCallback(kotlinx.coroutines.Job searchJobHandle, ChannelCoroutineWrapper channelCoroutineWrapper) {
        this.job = searchJobHandle;
        this.callback = channelCoroutineWrapper;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // getClass on each argument throws NullPointerException for a null network or null
        // capabilities before any other step runs.
        network.getClass();
        networkCapabilities.getClass();
        this.job.cancel(null);
        Logger3.get().debug(LogTag.TAG, "NetworkRequestConstraintController onCapabilitiesChanged callback");
        this.callback.send(ConstraintsMetResult.INSTANCE);
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();
        this.job.cancel(null);
        Logger3.get().debug(LogTag.TAG, "NetworkRequestConstraintController onLost callback");
        this.callback.send(new ConstraintStateEvent(7));
    }
}
