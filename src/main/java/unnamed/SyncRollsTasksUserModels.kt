/*
 * Bundles tasks, all rolls, an optional user id and film models as one value.
 */
package unnamed

data class SyncRollsTasksUserModels(
    val tasks: List<Any?>,
    val allRolls: List<Any?>,
    val userId: String?,
    val filmModels: List<Any?>,
)
