package unnamed

/**
 * Outcome of a migration: a success flag, its reason, and per-item counts. The copy migration
 * fills the copied, skipped and storage-full fields.
 */
data class MigrationResult(
    val success: Boolean = false,
    val reason: String = "",
    val migratedCount: Int = 0,
    val failedCount: Int = 0,
    val missingCount: Int = 0,
    val copiedCount: Int = 0,
    val skippedCount: Int = 0,
    val storageFull: Boolean = false,
)
