/*
 * A suspend callback that calls interceptRedirect on the guard, whatever the kind value is.
 */
package unnamed

class ActionSuspendLambda(val guard: SettingsRedirectGuard, val kind: Byte) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        when (kind.toInt()) {
            0 -> guard.interceptRedirect()
            else -> guard.interceptRedirect()
        }
    }
}
