package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * A small coroutine body picked by [kind]: 1 evaluates the stored entitlement token, 2 resets
 * the import state of the view model to idle, 3 runs the callback it holds (once the screen is
 * shown).
 */
class DeferredActionLambda(
    private val target: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> (target as EntitlementManager).evaluateToken()
            2 -> (target as FilmRollViewModel).downloadState.value = ImportState(false, ImportPhase.PREPARING, 0, 0, 0, 0, 0, "")
            else -> @Suppress("UNCHECKED_CAST") (target as () -> Unit).invoke()
        }
    }
}
