/*
 * Builds a navigation graph: invoked with a NavGraphBuilder, it registers five routes through
 * ThemeResolver.addRoute and returns Unit. The captured controller, view models, auth manager,
 * context and login state are only handed on to the content and transition objects of those
 * routes, so the screens share the same instances. Routes are added in a fixed order, starting
 * with filmroll_list and ending with login.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilmRollScreenLambda implements Function1 {

    public final boolean isCompact;
    public final boolean isDebug;
    public final androidx.navigation.NavHostController deviceScreen;
    public final CommerceManager viewModel;
    public final FilmRollViewModel rollStats;
    public final MutableState loginState;
    public final UserAuthManager theme;
    public final Context appContext;

    public FilmRollScreenLambda(
            final CommerceManager viewModel,
            final FilmRollViewModel rollStats,
            final androidx.navigation.NavHostController deviceScreen,
            final UserAuthManager theme,
            final Context appContext,
            final MutableState loginState,
            final boolean isCompact,
            final boolean isDebug) {
        this.isCompact = isCompact;
        this.isDebug = isDebug;
        this.deviceScreen = deviceScreen;
        this.viewModel = viewModel;
        this.rollStats = rollStats;
        this.loginState = loginState;
        this.theme = theme;
        this.appContext = appContext;
    }

    @Override
    public final Object invoke(final Object o) {
        final androidx.navigation.NavGraphBuilder graphBuilder = (androidx.navigation.NavGraphBuilder) o;

        // The list route uses the shared ComposableConstants.filmRollList content and leaves all
        // four transition slots null.
        ThemeResolver.addRoute(
                graphBuilder,
                "filmroll_list",
                null,
                null,
                null,
                null,
                ComposableConstants.filmRollList,
                254);

        // Each later screen wraps its content in a composableLambdaInstance with its own key and
        // captures only the objects it needs; pro_devices gets the controller and the
        // CommerceManager.
        ThemeResolver.addRoute(
                graphBuilder,
                "pro_devices",
                null,
                null,
                null,
                null,
                ComposableLambdaKt.composableLambdaInstance(
                        -38051714, true, new NavGraphContentLambda(this.deviceScreen, this.viewModel)),
                254);

        ThemeResolver.addRoute(
                graphBuilder,
                "roll_stats_alignment_debug",
                null,
                null,
                null,
                null,
                ComposableLambdaKt.composableLambdaInstance(
                        1591914141, true, new DebugScreenContent(this.rollStats, this.deviceScreen)),
                254);

        // network_diag uses the one-argument DebugScreenContent constructor and gets only the
        // navigation controller, while the debug route above also gets the FilmRollViewModel.
        ThemeResolver.addRoute(
                graphBuilder,
                "network_diag",
                null,
                null,
                null,
                null,
                ComposableLambdaKt.composableLambdaInstance(
                        -1073087300, true, new DebugScreenContent(this.deviceScreen)),
                254);

        // One FlagPair built from isCompact and isDebug is shared by all four transition objects
        // of the login route, so they all read the same flags.
        final FlagPair flagPair = new FlagPair(this.isCompact, this.isDebug);

        // login is the only route whose transition slots are non-null, and it passes 134 instead
        // of 254 as its last argument; its content is a CameraIntroPagerContent of kind 1.
        ThemeResolver.addRoute(
                graphBuilder,
                "login",
                new FileUriLambda(flagPair, this.loginState, (byte) 25),
                new SlideTransitionFactory(flagPair, (byte) 0),
                new FilmRollDbFunction((byte) 29, flagPair),
                new SlideTransitionFactory(flagPair, (byte) 1),
                ComposableLambdaKt.composableLambdaInstance(
                        556878555,
                        true,
                        new CameraIntroPagerContent(
                                this.rollStats,
                                this.theme,
                                this.deviceScreen,
                                this.appContext,
                                (byte) 1)),
                134);

        return Unit.INSTANCE;
    }
}
