package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** A step of the upgrade chain from [fromVersion]; the schema work is done by [SchemaMigration]. */
class VersionMigration(val fromVersion: Int, startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        if (endVersion == SchemaMigration.CURRENT_VERSION) SchemaMigration.upgradeToCurrentSchema(db)
    }
}
