/*
 * Runs one of two actions chosen by kind: kind 0 sets the e flag and the l.l flag of an
 * androidx.viewpager2.widget.b target to true, and any other kind calls perform() on an
 * ActionTarget.
 */
package unnamed;

public final class ActionRunnable extends BaseAction {

    public final byte kind;
    public final Object target;

    public ActionRunnable(final byte kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void runAction() {
        final byte kind = this.kind;
        final Object target = this.target;
        // Each cast follows kind, so a target whose type does not match its kind fails with
        // ClassCastException.
        switch (kind) {
            case 0:
                final androidx.viewpager2.widget.b pager = (androidx.viewpager2.widget.b) target;
                pager.e = true;
                pager.l.l = true;
                break;
            default:
                ((ActionTarget) target).perform();
                break;
        }
    }
}
