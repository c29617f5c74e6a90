/*
 * Function0 that runs a DeferredViewAction through runIfEnabled and returns Unit. The variant byte
 * chooses among eight switch branches, but every branch makes the same call, so the result never
 * depends on the variant.
 */
package unnamed;

import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.NativeSettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReleaseLambda implements Function0 {
    public final byte variant;
    public final DeferredViewAction action;

    /**
     * The action is the only state invoke acts on; a null action makes invoke fail with
     * NullPointerException.
     */
    public ReleaseLambda(DeferredViewAction action, byte variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        byte variant = this.variant;
        DeferredViewAction action = this.action;
        // Branches 0 through 6 and default have the same effect. A variant outside 0 to 6, such as
        // 9, lands in default and still calls runIfEnabled.
        switch (variant) {
            case 0:
                action.runIfEnabled();
                return Unit.INSTANCE;
            case 1: {
                int stable = NativeFilmRollDetailActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
            case 2: {
                int stable = NativeFilmRollDetailActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
            case 3: {
                int stable = NativeFilmRollDetailActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
            case 4:
                action.runIfEnabled();
                return Unit.INSTANCE;
            case 5: {
                int stable = NativeSettingsActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
            case 6: {
                int stable = NativeSettingsActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
            default: {
                int stable = NativeSettingsActivity.$stable;
                action.runIfEnabled();
                return Unit.INSTANCE;
            }
        }
    }
}
