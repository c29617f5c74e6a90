/*
 * Keeps one process-wide location client and runs it while at least one named owner holds it.
 * shared builds the single instance with double-checked locking. The constructor creates the
 * client and the state flows, each wrapped in a StateHolder, reads the current permission and
 * launches work on a main-dispatcher scope. acquire and release are synchronized over the shared
 * owners set, so the client starts when the set goes from empty to non-empty and stops when it
 * becomes empty again. acquire reads only the stored permission flag, which refreshPermission
 * updates.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.coroutines.CoroutineContext;

public final class LocationManager {

    /**
     * Volatile so that a thread reading a non-null value in shared also sees a fully constructed
     * object.
     */
    public static volatile LocationManager instance;
    public static final SharedUtils SHARED_UTILS = new SharedUtils((byte) 24);
    private static final String TAG = "LocationManager";
    public final Context context;
    public final FontCache client;
    /**
     * Holds the owner names. Duplicates are ignored, so acquiring twice with one name counts once,
     * and a single release removes it.
     */
    public final LinkedHashSet<String> owners = new LinkedHashSet<>();
    public final MutableStateFlow activeFlow;
    public final StateHolder active;
    public final MutableStateFlow errorFlow;
    public final StateHolder error;
    public final MutableStateFlow retryFlow;
    public final StateHolder retry;
    public final MutableStateFlow permissionFlow;
    public final StateHolder permissionGranted;

    public LocationManager(Context context) {
        context.getClass();
        this.context = context;
        client = FontCache.instance.create(context);
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        // SupervisorJob keeps one failed child coroutine from cancelling the whole scope.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
        // The active, error and retry flows start at null, and the permission flow starts at false
        // until refreshPermission sets it below.
        activeFlow = StateFlowKt.MutableStateFlow(null);
        active = new StateHolder(activeFlow);
        errorFlow = StateFlowKt.MutableStateFlow(null);
        error = new StateHolder(errorFlow);
        retryFlow = StateFlowKt.MutableStateFlow(null);
        retry = new StateHolder(retryFlow);
        permissionFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        permissionGranted = new StateHolder(permissionFlow);
        refreshPermission();
        CoroutineBuilders.async(scope, null, null, new MultiStepSuspendLambda(this, null, (byte) 3), 3);
    }

    /** The app's one instance, made on first use. */
    public static LocationManager shared(Context context) {
        LocationManager current = instance;
        if (current == null) {
            synchronized (LocationManager.class) {
                current = instance;
                if (current == null) {
                    // Only the context from the first call is kept; contexts passed to later calls
                    // are ignored.
                    current = new LocationManager(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    public final void refreshPermission() {
        Context context = this.context;
        int fineGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 ? 1 : 0;
        int coarseGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 ? 1 : 0;
        // Either fine or coarse permission is enough; checkSelfPermission returns 0 when a
        // permission is granted.
        Boolean granted = fineGranted != 0 || coarseGranted != 0;
        MutableStateFlow permissionFlow = this.permissionFlow;
        permissionFlow.getClass();
        permissionFlow.setValue(granted);
    }

    public final synchronized void acquire(String owner) {
        owner.getClass();
        // Without permission the owner is not recorded, so a later release for that owner does
        // nothing.
        if (!(Boolean) this.permissionFlow.getValue()) {
            Log.w(TAG, "\u26a0\ufe0f Location permission not granted");
            return;
        }
        if (!this.owners.add(owner)) {
            return;
        }
        // Only the first owner starts the client. For example, acquiring A then B starts it once,
        // and releasing A keeps it running until B is also released.
        if (this.owners.size() == 1) {
            this.client.start();
        }
        Log.d("LocationManager", "\ud83d\udccd Baidu Location updates acquired owner=" + owner + " active=" + this.owners.size());
    }

    public final synchronized void release(String owner) {
        owner.getClass();
        if (!this.owners.remove(owner)) {
            return;
        }
        if (this.owners.isEmpty()) {
            this.client.stop();
        }
        Log.d("LocationManager", "\ud83d\udccd Baidu Location updates released owner=" + owner + " active=" + this.owners.size());
    }
}
