package unnamed

/**
 * Outcome of merging the server camera list into the home cameras: the manual list to save
 * (null keeps the stored one), the server-derived list, and the legacy derived ids to record
 * (null records none).
 */
data class CameraReconcileResult(
    val newManual: List<CameraEntry>?,
    val newDerived: List<CameraEntry>,
    val legacyDerivedIds: List<String>?,
)
