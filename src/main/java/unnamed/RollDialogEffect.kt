/*
 * Runs one of two suspend effects, chosen by which constructor built it. The navigator variant
 * carries out a pending navigation request, and the view model variant starts a one-time showcase
 * load. Both keep their inputs in shared untyped fields that invoke casts back per kind, so each
 * branch reads only what its own constructor set.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.MainActivity

class RollDialogEffect : suspend (Any?) -> Unit {
    private val kind: Byte
    private val owner: Any
    private val flag: MutableState<*>
    private val source: State<*>
    private val extra: State<*>

    constructor(
        navigator: RouteNavigator,
        request: State<InternalNavigationRequest?>,
        settingsReturnPending: MutableState<Boolean>,
        activeRoute: MutableState<String>
    ) {
        kind = 0
        owner = navigator
        source = request
        flag = settingsReturnPending
        extra = activeRoute
    }

    constructor(
        viewModel: FilmRollViewModel,
        loaded: MutableState<Boolean>,
        loading: State<Boolean>,
        featuredShowcase: State<List<*>>
    ) {
        kind = 1
        owner = viewModel
        flag = loaded
        source = loading
        extra = featuredShowcase
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?) {
        when (kind.toInt()) {
            0 -> openSettingsRoute(
                owner as RouteNavigator,
                source as State<InternalNavigationRequest?>,
                flag as MutableState<Boolean>,
                extra as MutableState<String>
            )
            else -> refreshWhenEmpty(
                owner as FilmRollViewModel,
                flag as MutableState<Boolean>,
                source as State<Boolean>,
                extra as State<List<*>>
            )
        }
    }

    private fun openSettingsRoute(
        navigator: RouteNavigator,
        request: State<InternalNavigationRequest?>,
        settingsReturnPending: MutableState<Boolean>,
        activeRoute: MutableState<String>
    ) {
        val active = request.value ?: return
        val route = active.route
        settingsReturnPending.value = active.returnToSettings
        // The active route keeps only the part before a query, so "settings?tab=2" becomes
        // "settings", while navigation uses the full route.
        activeRoute.value = route.substringBefore('?')
        navigator.navigate(route, NavigationOptionsLambda(1))
        // Clearing only when the stored request has the same id keeps a newer request that arrived
        // meanwhile from being dropped.
        val pending = MainActivity.pendingNavigationRequest
        val current = pending.value as InternalNavigationRequest?
        // The pending request is cleared once it has been handled
        if (current != null && current.id == active.id) {
            pending.set(null)
        }
    }

    private fun refreshWhenEmpty(
        viewModel: FilmRollViewModel,
        loaded: MutableState<Boolean>,
        loading: State<Boolean>,
        featuredShowcase: State<List<*>>
    ) {
        if (!loaded.value && !loading.value && featuredShowcase.value.isEmpty()) {
            // Setting loaded before loading ensures the load starts once, even if loading stays
            // false and the list stays empty.
            loaded.value = true
            viewModel.loadFeaturedShowcases()
        }
    }
}
