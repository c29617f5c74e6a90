package unnamed

import com.selrotec.data.local.entity.PhotoUploadTask

/** Upload progress of the cloud sync queue, rebuilt by [SwitchCollector.buildState]. */
data class SyncProgressState(
    val uploadingCount: Int,
    val pendingCount: Int,
    val failedCount: Int,
    val fileNotFoundCount: Int,
    val quotaExceededCount: Int,
    val currentFileIndex: Int,
    val currentFileProgress: Float,
    val uploadedBytes: Long,
    val totalBytes: Long,
    val currentFileName: String?,
    val tasks: List<PhotoUploadTask>,
    val rollDisplayNames: Map<String, String>,
    val rollSummaries: List<PartialSyncRollSummary>,
    val pendingRolls: List<CloudSyncOutstandingPhotoRow>,
    val lastSyncTime: Long,
    val fileProgressMap: Map<String, Float>,
    val blockReasons: List<SyncBlockReason>,
)
