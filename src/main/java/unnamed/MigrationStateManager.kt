/*
 * Keeps the migration status in a private preferences file. needsMigration asks for work only when
 * there are photos and the status is not completed. The mark methods set the status to
 * in_progress, failed or completed, and store a start time or a scanned count with it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Progress of the photo record migration, kept under "migration_status". */
class MigrationStateManager(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("photo_migration_prefs", Context.MODE_PRIVATE)

    /**
     * A failed or in_progress status still counts as needing migration, so an interrupted run is
     * started again.
     */
    fun needsMigration(photoCount: Int): Boolean =
        photoCount > 0 && preferences.getString(KEY_STATUS, "not_started") != "completed"

    fun markStarted() {
        preferences.edit().putString(KEY_STATUS, "in_progress").putLong("migration_started_at", System.currentTimeMillis()).apply()
    }

    fun markFailed() {
        preferences.edit().putString(KEY_STATUS, "failed").apply()
    }

    fun markCompleted(scannedCount: Int) {
        preferences.edit().putString(KEY_STATUS, "completed").putInt("migration_scanned_count", scannedCount).apply()
    }

    companion object {
        private const val KEY_STATUS = "migration_status"
    }
}
