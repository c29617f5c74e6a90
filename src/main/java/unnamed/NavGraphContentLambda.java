/*
 * Compose content for one navigation destination. Invoked with the animated content scope, the
 * back-stack entry, the composer and the change flags, it renders the pro devices screen with the
 * stored navigation controller and commerce manager.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class NavGraphContentLambda implements Function4 {
    public final androidx.navigation.NavHostController redirectGuard;
    public final CommerceManager commerceManager;

    public NavGraphContentLambda(androidx.navigation.NavHostController settingsRedirectGuard, CommerceManager commerceManager) {
        this.redirectGuard = settingsRedirectGuard;
        this.commerceManager = commerceManager;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope animatedContentScope = (AnimatedContentScope) obj;
        androidx.navigation.NavBackStackEntry backStackEntryRef = (androidx.navigation.NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        int intValue = ((Number) obj4).intValue();
        // Tracing calls run only while a trace is active, and each start is matched by the end
        // call below.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-38051714, intValue, -1, "com.selrotec.ui.navigation.SelrotecNavGraph.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SelrotecNavGraph.kt:485)");
        }
        // Passes 0 as the changed flags rather than the incoming ones, which marks both arguments'
        // change state as unknown to the callee.
        ProDevicesComposables.ProDevicesScreen(this.redirectGuard, this.commerceManager, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Returns Unit because Function4 needs a result.
        return Unit.INSTANCE;
    }
}
