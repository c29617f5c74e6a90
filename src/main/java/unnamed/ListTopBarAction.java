/*
 * Wraps a LensPickerView in a one-argument function whose variant byte picks the action. Variant 0
 * passes the Integer argument to setListTopPadding and returns Unit, and any other variant ignores
 * the argument and returns the screen's top bar.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListTopBarAction implements Function1 {
    public final byte variant;
    public final LensPickerView screen;

    public ListTopBarAction(LensPickerView lensPickerView, byte b) {
        this.variant = b;
        this.screen = lensPickerView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.variant;
        LensPickerView lensPickerView = this.screen;
        switch (b) {
            case 0:
                lensPickerView.setListTopPadding((Integer) obj);
                return Unit.INSTANCE;
            default:
                HeaderContainer headerContainer = lensPickerView.getTopBar();
                if (headerContainer == null) {
                    Checks.throwUninitialized("");
                    // If Checks.throwUninitialized returns, the caller receives null.
                    headerContainer = null;
                }
                return headerContainer;
        }
    }
}
