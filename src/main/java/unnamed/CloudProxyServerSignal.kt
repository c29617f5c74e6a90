/*
 * Immutable carrier for a photo id, cloud key, thumb-backfill flag and reason.
 */
package unnamed

data class CloudProxyServerSignal(
    val photoId: String?,
    val cloudKey: String?,
    val needsThumbBackfill: Boolean,
    val reason: String?
)
