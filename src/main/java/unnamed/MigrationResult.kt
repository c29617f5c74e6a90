package unnamed

/**
 * Outcome of a migration: a success flag, its reason, and per-item counts.
 */
data class MigrationResult(
    val success: Boolean,
    val reason: String,
    val migratedCount: Int,
    val failedCount: Int,
    val missingCount: Int
)
