/*
 * Concrete Room database that builds the three DAOs lazily, tracks changes to their three tables
 * and connects the schema delegate to Room's open helper. The helper's callbacks send create,
 * migrate, validate and open events to the delegate, and onOpen passes the connection back through
 * initConnection. clearAllTables empties every table in one transaction.
 */
package com.selrotec.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import unnamed.AppDatabaseOpenDelegate
import unnamed.DaoProvider
import unnamed.DatabaseConnection
import unnamed.FilmDatabaseSchemaDelegate

@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  // The index picks which DAO the provider builds.
  val filmRollDao = lazy(DaoProvider(this, 0))

  val photoUploadDao = lazy(DaoProvider(this, 1))

  val cloudProxyBackfillTaskDao = lazy(DaoProvider(this, 2))

  /**
   * The two empty maps mean no shadow tables or views are registered, so observers hear only about
   * the three named tables.
   */
  override fun createInvalidationTracker() = InvalidationTracker(this, LinkedHashMap(), LinkedHashMap(),
      "film_rolls", "photo_upload_queue", "cloud_proxy_backfill_tasks")

  fun createOpenDelegate(): FilmDatabaseSchemaDelegate =
      AppDatabaseOpenDelegate(this)

  /**
   * The open helper runs the schema delegate: it creates the tables of a new file, checks the
   * tables of an opened one, and hands each opened connection to this database.
   */
  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val schema = createOpenDelegate()
    // schema.lastTotalSpace is the version Room compares with the file's stored version to choose
    // between creating, migrating or just opening.
    val delegate = object : RoomOpenHelper.Delegate(schema.lastTotalSpace) {
      override fun createAllTables(db: SupportSQLiteDatabase) = schema.createAllTables(DatabaseConnection(db))
      override fun dropAllTables(db: SupportSQLiteDatabase) = schema.dropAllTables(DatabaseConnection(db))
      override fun onCreate(db: SupportSQLiteDatabase) = schema.onCreate(DatabaseConnection(db))
      override fun onOpen(db: SupportSQLiteDatabase) {
        // initConnection runs before the delegate's onOpen, so the connection and the invalidation
        // tracker are already set when that hook runs.
        initConnection(DatabaseConnection(db))
        schema.onOpen(DatabaseConnection(db))
      }
      override fun onPreMigrate(db: SupportSQLiteDatabase) = schema.onPreMigrate(DatabaseConnection(db))
      override fun onPostMigrate(db: SupportSQLiteDatabase) = schema.onPostMigrate(DatabaseConnection(db))
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // If enabled is false, Room rejects the opened schema and reports text as the mismatch.
        val result = schema.onValidateSchema(DatabaseConnection(db))
        return RoomOpenHelper.ValidationResult(result.enabled, result.text)
      }
    }
    // Room takes the third argument as the schema's identity hash and checks it on open, and each
    // cast throws ClassCastException if its value is not a String.
    val callback = RoomOpenHelper(config, delegate, schema.layoutManager as String, schema.tmpRect as String)
    return config.sqliteOpenHelperFactory.create(
      SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
    )
  }

  /** Makes [connection] this database's open connection and starts tracking its tables. */
  fun initConnection(connection: DatabaseConnection) {
    // mDatabase is the connection the database's queries use, and change tracking is set up on
    // that same connection.
    mDatabase = connection.db
    internalInitInvalidationTracker(connection.db)
  }

  override fun clearAllTables() {
    val db = openHelper.writableDatabase
    // The three deletes share one transaction, so if one fails all three tables keep their rows.
    runInTransaction {
      db.execSQL("DELETE FROM `film_rolls`")
      db.execSQL("DELETE FROM `photo_upload_queue`")
      db.execSQL("DELETE FROM `cloud_proxy_backfill_tasks`")
    }
  }

  /**
   * With no specs and no auto-migrations, Room builds no migrations on its own.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = LinkedHashSet()

  override fun getAutoMigrations(specs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = linkedMapOf(
      FilmRollDao::class.java to emptyList(),
      PhotoUploadDao::class.java to emptyList(),
      CloudProxyBackfillTaskDao::class.java to emptyList()
    )

  override fun filmRollDao(): FilmRollDao = filmRollDao.value as FilmRollDao

  override fun photoUploadDao(): PhotoUploadDao = photoUploadDao.value as PhotoUploadDao

  override fun cloudProxyBackfillTaskDao(): CloudProxyBackfillTaskDao =
      cloudProxyBackfillTaskDao.value as CloudProxyBackfillTaskDao
}
