/*
 * Immutable value carrying an id, a route string and a return-to-settings flag.
 */
package unnamed

data class InternalNavigationRequest(
    val id: Long,
    val route: String,
    val returnToSettings: Boolean
)
