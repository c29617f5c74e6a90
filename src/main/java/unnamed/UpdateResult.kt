package unnamed

/** Answer to an upload-URL request: [UploadUrlOk] or [FailedResult2]. */
sealed interface UpdateResult
