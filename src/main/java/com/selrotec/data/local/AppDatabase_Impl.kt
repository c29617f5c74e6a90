package com.selrotec.data.local

import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import unnamed.AppDatabaseOpenDelegate
import unnamed.DaoProvider
import unnamed.FilmDatabaseSchemaDelegate
import unnamed.QueryInvalidationTracker
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  // The index picks which DAO the provider builds.
  val filmRollDao = lazy(DaoProvider(this, 0))

  val photoUploadDao = lazy(DaoProvider(this, 1))

  val cloudProxyBackfillTaskDao = lazy(DaoProvider(this, 2))

  /**
   * Table names are plain strings here, so renaming a table means changing this list too.
   */
  override fun createInvalidationTracker() = QueryInvalidationTracker(this, LinkedHashMap(), LinkedHashMap(),
      "film_rolls", "photo_upload_queue", "cloud_proxy_backfill_tasks")

  override fun createOpenDelegate(): FilmDatabaseSchemaDelegate =
      AppDatabaseOpenDelegate(this)

  /**
   * Both are empty: upgrades rely only on the MIGRATION constants in AppDatabase.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<KClass<*>> = LinkedHashSet<KClass<Any>>()

  override fun createAutoMigrations(specs: LinkedHashMap<KClass<*>, Any?>): List<Any?> = ArrayList<Any?>()

  public override fun getDaoConverters(): LinkedHashMap<KClass<*>, List<KClass<*>>> = linkedMapOf(
      FilmRollDao::class to emptyList(),
      PhotoUploadDao::class to emptyList(),
      CloudProxyBackfillTaskDao::class to emptyList()
    )

  /**
   * The cast is unchecked at compile time. If the provider index at the field did not build this
   * DAO, the first call throws ClassCastException.
   */
  override fun filmRollDao(): FilmRollDao = filmRollDao.value as FilmRollDao

  override fun photoUploadDao(): PhotoUploadDao = photoUploadDao.value as PhotoUploadDao

  override fun cloudProxyBackfillTaskDao(): CloudProxyBackfillTaskDao =
      cloudProxyBackfillTaskDao.value as CloudProxyBackfillTaskDao
}
