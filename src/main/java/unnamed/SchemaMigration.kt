package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One step of the upgrade chain; [step] names the step. The chain runs in one transaction and
 * Room checks the schema only at its end, so the last step brings every table to the current
 * schema: each table is rebuilt from the current definition and its rows copied across.
 */
class SchemaMigration(val step: Int, startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        if (endVersion == CURRENT_VERSION) upgradeToCurrentSchema(db)
    }

    companion object {
        const val CURRENT_VERSION = 33
        private val TABLES = listOf("film_rolls", "photo_upload_queue", "cloud_proxy_backfill_tasks")

        /** Values for NOT NULL columns that an older table lacks; others get 0 or ''. */
        private val DEFAULTS = mapOf(
            "syncStatus" to "'LOCAL_ONLY'",
            "ownerScope" to "'device_local'",
            "pendingLoginMigration" to "1",
        )

        private class Column(val name: String, val type: String, val notNull: Boolean)

        private fun columns(db: SupportSQLiteDatabase, table: String): List<Column> =
            db.query("PRAGMA table_info(`$table`)").use { c ->
                val out = ArrayList<Column>()
                while (c.moveToNext()) {
                    out.add(Column(c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("type")), c.getInt(c.getColumnIndexOrThrow("notnull")) != 0))
                }
                out
            }

        private fun indices(db: SupportSQLiteDatabase, table: String): List<String> =
            db.query("PRAGMA index_list(`$table`)").use { c ->
                val out = ArrayList<String>()
                while (c.moveToNext()) {
                    if (c.getString(c.getColumnIndexOrThrow("origin")) == "c") out.add(c.getString(c.getColumnIndexOrThrow("name")))
                }
                out
            }

        fun upgradeToCurrentSchema(db: SupportSQLiteDatabase) {
            val existing = TABLES.filter { columns(db, it).isNotEmpty() }
            existing.forEach { table ->
                indices(db, table).forEach { db.execSQL("DROP INDEX IF EXISTS `$it`") }
                db.execSQL("ALTER TABLE `$table` RENAME TO `${table}_old`")
            }
            // The schema delegate of a new database creates every table as it stands now.
            AppDatabaseOpenDelegate(null).createAllTables(DatabaseConnection(db))
            existing.forEach { table ->
                val old = columns(db, "${table}_old").map { it.name }.toSet()
                val current = columns(db, table)
                val names = current.joinToString(", ") { "`${it.name}`" }
                val values = current.joinToString(", ") { c ->
                    when {
                        c.name in old -> "`${c.name}`"
                        !c.notNull -> "NULL"
                        else -> DEFAULTS[c.name] ?: if (c.type.equals("TEXT", ignoreCase = true)) "''" else "0"
                    }
                }
                db.execSQL("INSERT INTO `$table` ($names) SELECT $values FROM `${table}_old`")
                db.execSQL("DROP TABLE `${table}_old`")
            }
        }
    }
}
