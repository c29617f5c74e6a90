/*
 * Routes a click on a FilmRollConfirmView to one of three owner actions, chosen by the kind byte
 * given at construction: kind 0 runs onClose, kind 1 runs onConfirm, and any other kind calls the
 * static dismissAnimated with the owner.
 */
package unnamed;

import android.view.View;

// FilmRollConfirmView: click listener.
// kind: 0=onClose, 1=onConfirm, otherwise dismissAnimated
public final class ClickDispatcher4 implements View.OnClickListener {
    public final byte kind;
    public final FilmRollConfirmView owner;

    public ClickDispatcher4(FilmRollConfirmView owner, byte b) {
        this.kind = b;
        this.owner = owner;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                FilmRollConfirmView owner = this.owner;
                owner.onClose.invoke();
                return;
            case 1:
                FilmRollConfirmView owner2 = this.owner;
                owner2.onConfirm.invoke();
                return;
            // This branch takes every kind other than 0 and 1, including negative bytes, so a
            // mistyped kind dismisses the view rather than failing.
            default:
                FilmRollConfirmView owner3 = this.owner;
                FilmRollConfirmView.dismissAnimated(owner3);
                return;
        }
    }
}
