/*
 * Runnable bound to a ComponentActivity and a kind byte; for any kind other than 0, it asks the
 * activity to rebuild its options menu through invalidateOptionsMenu.
 */
package unnamed;

public final class OwnerRunnable implements Runnable {

    public final byte kind;
    public final androidx.activity.ComponentActivity owner;

    public OwnerRunnable(final androidx.activity.ComponentActivity owner, final byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ComponentActivity back press fallback");
            default:
                this.owner.invalidateOptionsMenu();
                break;
        }
    }
}
