package unnamed

/** Answer to a proxy upload-URL request: [AlreadyConfirmed] or [PendingUpload]. */
sealed interface ProxyResult
