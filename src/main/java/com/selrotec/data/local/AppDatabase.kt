/*
 * Declares the Room database with three DAO accessors and a set of migration objects for schema
 * upgrades. AppDatabase_Impl supplies the accessors, and the companion constants are plain values
 * that Room applies only once they are passed to its builder.
 */
package com.selrotec.data.local

import androidx.room.RoomDatabase
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import unnamed.SchemaMigration
import unnamed.VersionMigration

abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor returns a DAO whose SQL runs against this database, and AppDatabase_Impl keeps
     * one instance per DAO.
     */
    abstract fun filmRollDao(): FilmRollDao
    abstract fun photoUploadDao(): PhotoUploadDao
    abstract fun cloudProxyBackfillTaskDao(): CloudProxyBackfillTaskDao

    companion object {
        // The first argument picks the step that the shared migration class runs.
        val MIGRATION_4_5 = SchemaMigration(3, 4, 5)
        val MIGRATION_5_6 = SchemaMigration(4, 5, 6)
        val MIGRATION_6_7 = SchemaMigration(5, 6, 7)
        val MIGRATION_7_8 = SchemaMigration(6, 7, 8)
        val MIGRATION_8_9 = SchemaMigration(7, 8, 9)
        val MIGRATION_9_10 = SchemaMigration(8, 9, 10)
        /**
         * VersionMigration gets the starting version as its first argument, so MIGRATION_10_11
         * passes 10 twice.
         */
        val MIGRATION_10_11 = VersionMigration(10, 10, 11)
        val MIGRATION_11_12 = VersionMigration(11, 11, 12)
        val MIGRATION_12_13 = VersionMigration(12, 12, 13)
        val MIGRATION_13_14 = VersionMigration(13, 13, 14)
        val MIGRATION_14_15 = VersionMigration(14, 14, 15)
        val MIGRATION_15_16 = VersionMigration(15, 15, 16)
        val MIGRATION_16_17 = VersionMigration(16, 16, 17)
        val MIGRATION_17_18 = VersionMigration(17, 17, 18)
        val MIGRATION_18_19 = VersionMigration(18, 18, 19)
        val MIGRATION_19_20 = VersionMigration(19, 19, 20)
        val MIGRATION_20_21 = VersionMigration(20, 20, 21)
        val MIGRATION_21_22 = VersionMigration(21, 21, 22)
        val MIGRATION_22_23 = VersionMigration(22, 22, 23)
        val MIGRATION_23_24 = VersionMigration(23, 23, 24)
        val MIGRATION_24_25 = VersionMigration(24, 24, 25)
        val MIGRATION_25_26 = VersionMigration(25, 25, 26)
        val MIGRATION_26_27 = VersionMigration(26, 26, 27)
        val MIGRATION_27_28 = VersionMigration(27, 27, 28)
        val MIGRATION_28_29 = VersionMigration(28, 28, 29)
        val MIGRATION_29_30 = VersionMigration(29, 29, 30)
        /**
         * The SchemaMigration step indices are not in version order: 0 to 2 serve versions 30 to
         * 33 and 3 to 8 serve versions 4 to 10, so each index is used once.
         */
        val MIGRATION_30_31 = SchemaMigration(0, 30, 31)
        val MIGRATION_31_32 = SchemaMigration(1, 31, 32)
        val MIGRATION_32_33 = SchemaMigration(2, 32, 33)
    }
}
