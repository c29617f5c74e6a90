/*
 * Room DAO contract for film roll rows. It covers insert, update and delete, lookups by id, a
 * Flow2 stream of all rolls next to one-shot reads, and column-level updates for sync status,
 * cloud sync, ownership, login migration and camera and lens model ids.
 */
package com.selrotec.data.local.dao

import com.selrotec.data.local.entity.FilmRollEntity
import unnamed.Flow2

interface FilmRollDao {

    suspend fun insertFilmRoll(roll: FilmRollEntity)

    suspend fun updateFilmRoll(roll: FilmRollEntity)

    suspend fun deleteFilmRoll(roll: FilmRollEntity)

    suspend fun getFilmRollById(id: String): FilmRollEntity?

    fun getAllFilmRolls(): Flow2<List<FilmRollEntity>>

    suspend fun getAllFilmRollsOnce(): List<FilmRollEntity>

    suspend fun updateSyncStatus(id: String, status: String)

    suspend fun updateOwnership(
        rollIds: List<String>,
        ownerScope: String,
        ownerUserId: String?,
        pendingLoginMigration: Boolean
    )

    suspend fun updateCloudSyncEnabled(id: String, enabled: Boolean)

    suspend fun getAllCloudSyncEnabled(): List<FilmRollEntity>

    suspend fun getByCloudSyncStatus(status: String): List<FilmRollEntity>

    suspend fun getPendingLoginMigrationRolls(): List<FilmRollEntity>

    /**
     * The syncedAt default is read at each call, and Kotlin does not let an implementation change
     * an interface method's default values.
     */
    suspend fun markSynced(id: String, version: Int, syncedAt: Long = System.currentTimeMillis())

    suspend fun migrateCameraModelId(rollId: String, expectedCameraModelId: String, cameraModelId: String, markPendingPush: Boolean): Int

    suspend fun migrateLensModelId(rollId: String, lensModelId: String?, markPendingPush: Boolean): Int

    suspend fun backfillAccountBoundOwner(ownerUserId: String)
}
