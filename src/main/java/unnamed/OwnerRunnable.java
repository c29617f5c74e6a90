package unnamed;

public final class OwnerRunnable implements Runnable {

    public final byte kind;
    public final BaseActivity owner;

    public OwnerRunnable(final BaseActivity owner, final byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 runs the deferred update; any other kind value invalidates the options menu.
        switch (kind) {
            case 0:
                BaseActivity.runDeferredUpdate(this.owner);
                break;
            default:
                this.owner.invalidateOptionsMenu();
                break;
        }
    }
}
