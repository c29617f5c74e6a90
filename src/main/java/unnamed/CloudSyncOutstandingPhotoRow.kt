/*
 * Holds one photo still awaiting sync: its id, file name, status, preview path and source, whether
 * it is in the upload queue, and a server-versus-local hint.
 */
package unnamed

data class CloudSyncOutstandingPhotoRow(
        val photoId: String,
        val fileName: String,
        val statusLabel: String?,
        val previewPath: String,
        val previewSourceType: String?,
        val inUploadQueue: Boolean,
        val serverVsLocalHint: String,
        val isMetadataDiscrepancy: Boolean,
)
