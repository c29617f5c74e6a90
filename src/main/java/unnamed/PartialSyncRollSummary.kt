/*
 * Holds one film roll's sync counts: synced, outstanding, OSS-upload-eligible, plus a breakdown of
 * the rest.
 */
package unnamed

data class PartialSyncRollSummary(
    val filmRollId: String,
    val rollName: String,
    val syncedPhotoCount: Int,
    val outstandingPhotoCount: Int,
    val selrotecOssUploadEligibleCount: Int,
    val nonSelrotecOutstandingBreakdown: OutstandingBreakdown
)
