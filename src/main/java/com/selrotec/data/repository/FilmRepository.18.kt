package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import com.selrotec.data.remote.SelrotecApi
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import unnamed.AppUtils
import unnamed.AuthenticatedFlag
import unnamed.Flow2
import unnamed.SyncEngine
import unnamed.first
import unnamed.logError

/**
 * Repository for film roll data.
 */
@Singleton
class FilmRepository(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
    @ApplicationContext private val context: Context,
    private val syncEngine: Lazy<SyncEngine>,
    val filmModels: AuthenticatedFlag,
    val labs: AuthenticatedFlag,
    val frameFormatMasterSizesByDisplayFormat: AuthenticatedFlag,
    private val uiPrefs: SharedPreferences,
    private val KEY_ROLL_SORT_ORDER: String
) {
    private var filmModelsBrowseHasMore: Boolean = false

    fun filmModelsBrowseHasMore(): Boolean = filmModelsBrowseHasMore

    fun getAllFilmRolls(): Flow2<List<FilmRollEntity>> = filmRollDao.getAllFilmRolls()

    /** Returns a roll by ID as a suspend function (not Flow). */
    suspend fun getFilmRollByIdSuspend(rollId: String): FilmRollEntity? = filmRollDao.getFilmRollById(rollId)

    

    /**
     * Returns the current sort option used when loading the film rolls list (from shared preferences).
     */
    fun getRollSortOrder(): FilmRollSortOption {
        val raw = uiPrefs.getString(KEY_ROLL_SORT_ORDER, FilmRollSortOption.BY_CREATED_AT.prefValue)
        // A stored value that matches no option, or a missing one, falls back to BY_CREATED_AT
        // instead of failing.
        return FilmRollSortOption.entries.find { it.prefValue == raw } ?: FilmRollSortOption.BY_CREATED_AT
    }


/**
     * Fetches a single camera model by ID.
     * Returns the DTO with absolute URLs, or null on failure.
     */
    suspend fun fetchSingleCameraModel(id: String): CameraModelDto? {
        val trimmed = id.trim()
        // Blank or whitespace-only IDs return null without a network call.
        if (trimmed.isEmpty()) return null
        return try {
            val theme = AppUtils.getThemeName(context)
            withAbsoluteUrls(fetchCameraModelRemote(trimmed, theme))
        } catch (e: Exception) {
            logError("❌ Fetch single camera model failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Fetches a single film model from the API by ID.
     * Skips "custom". Returns the model or null on failure.
     */
    suspend fun fetchSingleFilmModel(id: String): FilmModel? {
        val trimmed = id.trim()
        // "custom" is never fetched from the API and always yields null, like a blank ID.
        if (trimmed.isEmpty() || trimmed == "custom") return null
        return try {
            val locale = AppUtils.getEffectiveLocale(context)
            val theme = AppUtils.getThemeName(context)
            withAbsoluteUrls(api.getFilmModel(trimmed, locale, theme))
        } catch (e: Exception) {
            logError("❌ Fetch single film model failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Fetches a single lab from the API by ID.
     * Also applies it to the labs cache. Returns the lab or null on failure.
     */
    suspend fun fetchSingleLab(id: String?): Lab? {
        // Null and blank IDs are treated alike and return null before any API call.
        val trimmed = id?.trim() ?: ""
        if (trimmed.isEmpty()) return null
        return try {
            val fetched = api.getLab(trimmed)
            val lab = fetched.copy(coverUrl = fetched.coverUrl.toAbsoluteUrl())
            // The cache is updated only after a successful fetch, so an exception leaves it
            // untouched.
            applySingleLabToCache(lab)
            lab
        } catch (e: Exception) {
            logError("❌ Fetch single lab failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Imports film rolls and triggers a sync if at least one roll was imported.
     */
    suspend fun importFilmRolls(rolls: List<FilmRollEntity>) {
        Log.d("FilmRepository", "📥 [importFilmRolls] Starting import of ${rolls.size} rolls")
        
        // Get current count before import
        val beforeRolls = filmRollDao.getAllFilmRolls().first()
        val beforeCount = beforeRolls.size
        // This snapshot is taken before any insert, so duplicate IDs within the import collapse
        // and roll into the new/existing split only once.
        val beforeRollIds = beforeRolls.map { it.id }.toSet()
        Log.d("FilmRepository", "📊 [importFilmRolls] Before import: $beforeCount rolls in database")
        Log.d("FilmRepository", "📊 [importFilmRolls] Before IDs (first 5): ${beforeRollIds.take(5).joinToString(", ")}")
        
        // Split import IDs into new and already existing ones
        val importIds = rolls.map { it.id }.toSet()
        val newIds = importIds - beforeRollIds
        val existingIds = importIds.intersect(beforeRollIds)
        Log.d("FilmRepository", "📊 [importFilmRolls] Import analysis: ${newIds.size} new rolls, ${existingIds.size} existing rolls (will be replaced)")
        
        var successCount = 0
        var errorCount = 0
        
        // Each roll is inserted on its own, and a failing roll is counted and logged without
        // stopping the rest.
        rolls.forEachIndexed { index, roll ->
            try {
                filmRollDao.insertFilmRoll(roll)
                successCount++
                if ((index + 1) % 10 == 0 || index == rolls.size - 1) {
                    Log.d("FilmRepository", "📥 [importFilmRolls] Progress: ${index + 1}/${rolls.size} rolls imported")
                }
            } catch (e: Exception) {
                errorCount++
                Log.e("FilmRepository", "❌ [importFilmRolls] Failed to import roll ${roll.id}: ${e.message}", e)
            }
        }
        
        // Verify count after import
        val afterRolls = filmRollDao.getAllFilmRolls().first()
        val afterCount = afterRolls.size
        val afterRollIds = afterRolls.map { it.id }.toSet()
        Log.d("FilmRepository", "📊 [importFilmRolls] After import: $afterCount rolls in database")
        Log.d("FilmRepository", "📊 [importFilmRolls] After IDs (first 5): ${afterRollIds.take(5).joinToString(", ")}")
        
        // This holds the set of IDs that appeared during the import, not a number.
        val actualNewCount = afterRollIds - beforeRollIds
        Log.d("FilmRepository", "✅ [importFilmRolls] Import completed: success=$successCount, errors=$errorCount")
        Log.d("FilmRepository", "✅ [importFilmRolls] Result: total before=$beforeCount, total after=$afterCount, actually new=$actualNewCount")
        
        // An empty import list never warns, because existingIds is then empty too.
        if (actualNewCount.isEmpty() && existingIds.isNotEmpty()) {
            Log.w("FilmRepository", "⚠️ [importFilmRolls] All imported rolls already existed (same IDs). Data may appear unchanged if content is identical.")
        }
        
        // Rolls that replaced existing IDs also count as successes, so re-importing known rolls
        // still triggers a sync.
        if (successCount > 0) {
            syncEngine.get().requestSync()
        }
    }

}
