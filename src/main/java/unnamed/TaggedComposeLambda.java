/*
 * Two-argument function object that a byte tag routes to one of four composable calls, with their
 * captured arguments kept in generic fields. It is invoked with a Composer and a changed-flags
 * int. Tag 0 re-invokes a ComposableLambdaImpl and tag 2 renders NativeLoginScreen, while tag 1
 * and the default branch throw UnsupportedOperationException. The second constructor always sets
 * tag 3 and maps a transition animation's parts onto the same fields.
 */
package unnamed;

public final class TaggedComposeLambda implements kotlin.jvm.functions.Function2 {
    public final byte tag;
    public final Object target;
    public final Object arg2;
    public final Object arg3;
    public final Object state;
    public final Object arg4;
    public final int flags;

    /**
     * Fields hold arguments by position, and their required types depend on tag; a mismatch
     * surfaces as ClassCastException in invoke.
     */
    public TaggedComposeLambda(Object target, Object arg2, Object arg3, Object state, Object arg4, int flags, byte tag) {
        this.tag = tag;

        this.target = target;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.state = state;
        this.arg4 = arg4;
        this.flags = flags;
    }

    /**
     * The default branch of invoke reads target, state and arg4 back as the transition, its
     * animation state and the spec.
     */
    public TaggedComposeLambda(androidx.compose.animation.core.Transition transition, androidx.compose.animation.core.Transition.TransitionAnimationState state, Object maybeUnitCondition, Object keyTag, androidx.compose.animation.core.FiniteAnimationSpec finiteAnimationSpec, int changed) {
        tag = 3;

        this.target = transition;
        this.state = state;
        this.arg2 = maybeUnitCondition;
        this.arg3 = keyTag;
        this.arg4 = finiteAnimationSpec;
        this.flags = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (tag) {
            case 0:
                final androidx.compose.runtime.internal.ComposableLambdaImpl thisL = (androidx.compose.runtime.internal.ComposableLambdaImpl) target;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) p1;
                int changed = (Integer) p2;
                // flags | 1 sets bit 0 of the captured flags, as Compose restart lambdas do, and
                // updateChangedFlags then adjusts them for this call; the four captured arguments
                // are passed through in order.
                thisL.invoke(arg2, arg3, state, arg4, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                kotlin.jvm.functions.Function2 thisL1 = (kotlin.jvm.functions.Function2) target;
                kotlin.jvm.functions.Function2 second = (kotlin.jvm.functions.Function2) arg2;
                kotlin.jvm.functions.Function2 third = (kotlin.jvm.functions.Function2) arg3;
                kotlin.jvm.functions.Function2 fourth = (kotlin.jvm.functions.Function2) state;
                kotlin.jvm.functions.Function2 fifth = (kotlin.jvm.functions.Function2) arg4;
                androidx.compose.runtime.Composer composer1 = (androidx.compose.runtime.Composer) p1;
                int changed1 = (Integer) p2;
                throw new UnsupportedOperationException("library-internal: ListItemKt.b");
            case 2:
                // Tag 2 fields hold, in order, the auth manager, the login server base URL, the
                // message and two callbacks.
                UserAuthManager authManager = (UserAuthManager) target;
                String loginServerBaseUrl = (String) arg2;
                String message = (String) arg3;
                kotlin.jvm.functions.Function0 onNavigateBack = (kotlin.jvm.functions.Function0) state;
                kotlin.jvm.functions.Function0 onExchangeSuccess = (kotlin.jvm.functions.Function0) arg4;
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) p1;
                // Same restart pattern as tag 0: the login screen is recomposed with its five
                // captured arguments and this.flags | 1.
                NativeLoginViewKtKt.NativeLoginScreen(authManager, loginServerBaseUrl, message, onNavigateBack, onExchangeSuccess, composer2, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            default:
                androidx.compose.animation.core.Transition transition = (androidx.compose.animation.core.Transition) target;
                androidx.compose.animation.core.Transition.TransitionAnimationState animationState = (androidx.compose.animation.core.Transition.TransitionAnimationState) state;
                androidx.compose.animation.core.FiniteAnimationSpec animationSpec = (androidx.compose.animation.core.FiniteAnimationSpec) arg4;
                androidx.compose.runtime.Composer composer3 = (androidx.compose.runtime.Composer) p1;
                int changed3 = (Integer) p2;
                throw new UnsupportedOperationException("library-internal: TransitionKt.b");
        }
    }
}
