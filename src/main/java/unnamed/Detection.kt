package unnamed

/** Detected format, MIME type and extension, with the evidence used and whether the sources conflicted. */
data class Detection(
    val kind: ImageFormat?,
    val mimeType: String?,
    val extension: String?,
    val evidence: DetectionEvidence,
    val conflict: Boolean,
)
