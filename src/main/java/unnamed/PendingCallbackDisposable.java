/*
 * Undoes one scheduled callback: dispose asks the holder's host to remove the stored Runnable and
 * leaves the holder itself untouched.
 */
package unnamed;

public final class PendingCallbackDisposable implements DisposableResource {
    public final ViewHolderCallbacks callbacks;
    public final Runnable runnable;

    public PendingCallbackDisposable(ViewHolderCallbacks viewHolderCallbacks, Runnable runnable) {
        this.callbacks = viewHolderCallbacks;
        this.runnable = runnable;
    }

    @Override
    public final void dispose() {
        Runnable runnable = this.runnable;
        this.callbacks.host.removeCallbacks(runnable);
    }
}
