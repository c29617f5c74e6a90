/*
 * Pairs a photo upload task with its file size as one value.
 */
package unnamed

import com.selrotec.data.local.entity.PhotoUploadTask

data class PreparedUpload(
    val task: PhotoUploadTask,
    val fileSize: Long,
)
