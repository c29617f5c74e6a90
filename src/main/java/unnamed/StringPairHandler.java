/*
 * Two-argument function that casts both arguments to String and passes them to the view model's
 * updateEntry, returning Unit; both variant branches make the same call.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringPairHandler implements Function2 {
    public final byte variant;
    public final FilmRollViewModel viewModel;

    public StringPairHandler(FilmRollViewModel filmRollViewModel, byte b) {
        this.variant = b;
        this.viewModel = filmRollViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilmRollViewModel filmRollViewModel = this.viewModel;
        // A non-String argument throws ClassCastException here, while null passes through.
        String str = (String) obj;
        String str2 = (String) obj2;
        switch (this.variant) {
            case 0:
                filmRollViewModel.updateEntry(str, str2);
                return Unit.INSTANCE;
            default:
                filmRollViewModel.updateEntry(str, str2);
                return Unit.INSTANCE;
        }
    }
}
