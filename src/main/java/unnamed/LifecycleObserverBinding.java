/*
 * Ties a presenter's started flag to lifecycle events: ON_START sets it and ON_STOP clears it.
 * ON_DESTROY calls the presenter's onDestroy and unregisters this observer, and close unregisters
 * it earlier.
 */
package unnamed;

public final class LifecycleObserverBinding implements LifecycleEventListener, AutoCloseable {
    public final StartablePresenter presenter;
    public final ObservedLifecycle lifecycle;

    public LifecycleObserverBinding(StartablePresenter presenter, ControllerView view, ObservedLifecycle lifecycle) {
        this.presenter = presenter;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void close() {
        this.lifecycle.removeObserver(this);
    }

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            this.presenter.setStarted(true);
        } else if (event == LifecycleEvent.ON_STOP) {
            this.presenter.setStarted(false);
        }

        if (event == LifecycleEvent.ON_DESTROY) {
            this.presenter.onDestroy();
            this.lifecycle.removeObserver(this);
        }
    }
}
