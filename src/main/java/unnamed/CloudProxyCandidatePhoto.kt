/*
 * Immutable value holder for one photo's identifier with optional cloud keys and sizes, compared
 * by field values.
 */
package unnamed

data class CloudProxyCandidatePhoto(
    val photoId: String,
    val cloudKey: String?,
    val thumbCloudKey: String?,
    val fileSize: Long?,
    val fingerprintSize: Long?
)
