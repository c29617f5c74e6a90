/*
 * Work constraint controller over a ConnectivityManager: hasConstraint is true when the spec's
 * constraints.a() is non-null. track builds a ProducerFlow around a suspend lambda given the
 * constraints and this controller, and isCurrentlyConstrained always answers false.
 */
package unnamed;

import android.net.ConnectivityManager;

import androidx.work.impl.model.WorkSpec;

import kotlin.coroutines.EmptyCoroutineContext;

public final class nj2 implements WorkConstraintController
{
    public final short constraintFlags;
    public final ConnectivityManager connectivityManager;

    public nj2(final ConnectivityManager connectivityManager) {
        final long flags = LogTag.defaultFlags;
        connectivityManager.getClass();
        this.connectivityManager = connectivityManager;
        // The default flags are narrowed to a short, so only their low 16 bits are kept.
        this.constraintFlags = (short)(int)flags;
    }

    @Override
    public final ProducerFlow track(final NetworkConstraints networkConstraints) {
        networkConstraints.getClass();
        return new ProducerFlow(new SuspendTaskLambda2(networkConstraints, this, null, (byte)23), EmptyCoroutineContext.INSTANCE, -2, en.SUSPEND);
    }

    @Override
    public final boolean isCurrentlyConstrained(final WorkSpec workSpec) {
        // Both paths return false; the error is logged only when the spec carries the constraint.
        if (workSpec.constraints.a() == null) {
            return false;
        }
        Logger2.logErrorMessage("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
        return false;
    }

    @Override
    public final boolean hasConstraint(final WorkSpec workSpec) {
        return workSpec.constraints.a() != null;
    }
}
