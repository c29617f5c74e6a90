/*
 * A runnable that refreshes the owner's controller, then posts an ExitEndAction of kind 4 to the
 * owner's host. Both kind values run the same two steps, and run reads only the owner.
 */
package unnamed;

import android.view.View;

public final class ViewFinishRunner implements Runnable {
    public final byte kind;
    public final View view;
    public final PhotoViewHolder2 owner;

    public ViewFinishRunner(View view, PhotoViewHolder2 owner, byte kind) {
        this.kind = kind;
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void run() {
        PhotoViewHolder2 owner = this.owner;
        switch (this.kind) {
            case 0:
                owner.controller.refresh();
                // Posting rather than running inline makes the exit action run in a later pass of
                // the host's queue, after refresh has returned.
                owner.host.post(new ExitEndAction((byte) 4, owner));
                return;
            default:
                owner.controller.refresh();
                owner.host.post(new ExitEndAction((byte) 4, owner));
                return;
        }
    }
}
