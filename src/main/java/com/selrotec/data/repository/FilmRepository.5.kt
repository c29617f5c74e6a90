package com.selrotec.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.ScannerModelInfo
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton

@Singleton
class FilmRepository {
    companion object {
        private const val TAG = "FilmRepository"
    }

    /**
     * In-memory cache for the camera model catalog, replaced by
     * [refreshCameraModelsCatalog].
     */
    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    /**
     * In-memory cache for the lens model catalog, replaced by
     * [refreshLensModelsCatalog].
     */
    @Volatile
    private var lensModelsMemoryCache: List<LensModelDto>? = null

    private var scannerCatalogFetchedAtMs: Long = 0L

    private val gson: Gson

    private val prefs: SharedPreferences

    private val KEY_SCANNER_MODELS: String

    private val KEY_SCANNER_CATALOG: String

    private val KEY_SCANNER_CATALOG_AT: String

    private var scannerCatalog: List<ScannerModelInfo>? = null

    private val CAMERA_SYNC_KEYS: CatalogSyncKeys

    private val LENS_SYNC_KEYS: CatalogSyncKeys

    private val scannerModelsById: ConcurrentHashMap<String, ScannerModelInfo>

    /**
     * Syncs the camera catalog starting from the in-memory cache, resolves
     * asset URLs on the result and applies it as the new snapshot.
     */
    private suspend fun refreshCameraModelsCatalog(logoAppearance: String): List<CameraModelDto> {
        val seeded = cameraModelsMemoryCache.orEmpty()
        // Unlike the lens refresh, sync failures are not caught here and reach the caller.
        val models = syncCatalogDelta(
            seeded,
            { it.id },
            CAMERA_SYNC_KEYS,
            { fetchCameraModelsRemote(logoAppearance) },
            { state -> fetchCameraModelsDeltaRemote(logoAppearance, state) },
            { list -> list.map { it.withAbsoluteUrls() } }
        )
        applyCameraModelsSnapshot(models, logoAppearance)
        return models
    }

    /**
     * Refetches the frame format catalog when the remote slice version is
     * non-blank and differs from the stored one.
     */
    private suspend fun refreshFrameFormatSliceIfStale(remoteVersion: String?) {
        // A null or blank version returns without fetching; trimming makes " v2 " match a stored
        // "v2".
        val version = remoteVersion?.trim()?.takeIf { it.isNotEmpty() } ?: return
        if (version == storedFrameFormatSliceVersion()) return
        // A null result means the refresh succeeded; otherwise it holds the error message.
        val error = fetchFrameFormatOptionsCatalog(forceRefresh = true)
        Log.d(
            TAG,
            if (error == null) "\ud83c\udf9e\ufe0f FrameFormat slice refreshed version=$version"
            else "\u26a0\ufe0f FrameFormat slice refresh failed: $error"
        )
    }

    /**
     * Lens model catalog entry point. A non-empty result is applied as the
     * new snapshot; when the sync fails, the in-memory cache is returned.
     */
    private suspend fun refreshLensModelsCatalog(): List<LensModelDto> {
        val models = try {
            val seeded = lensModelsMemoryCache.orEmpty()
            syncCatalogDelta(
                seeded,
                { it.id },
                LENS_SYNC_KEYS,
                { fetchAllLensModelsRemote() },
                { state -> fetchLensModelsDeltaRemote(state) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "refreshLensModelsCatalog failed", e)
            // Returns the cache without reapplying it.
            return lensModelsMemoryCache.orEmpty()
        }
        // An empty sync result leaves the snapshot untouched but is still returned to the caller.
        if (models.isNotEmpty()) applyLensModelsSnapshot(models)
        return models
    }

    private fun rememberScannerCatalog(models: List<ScannerModelInfo>) {
        // An empty list never replaces the catalog or its timestamp.
        if (models.isEmpty()) return
        scannerCatalog = models
        scannerCatalogFetchedAtMs = System.currentTimeMillis()
        // Persistence failures are swallowed; the in-memory catalog and timestamp stay updated.
        runCatching {
            prefs.edit()
                .putString(KEY_SCANNER_CATALOG, gson.toJson(models))
                .putLong(KEY_SCANNER_CATALOG_AT, scannerCatalogFetchedAtMs)
                .apply()
        }
    }

    private fun rememberScannerModel(model: ScannerModelInfo) {
        // Null, empty or whitespace-only ids are ignored; ids are trimmed, so " a" and "a" share
        // one entry.
        val id = model.id?.trim()?.takeIf { it.isNotEmpty() } ?: return
        // An entry equal to the stored one returns early, so repeated sightings of the same model
        // cause no prefs write.
        if (scannerModelsById[id] == model) return
        scannerModelsById[id] = model
        runCatching {
            // The whole map is serialized each time, so prefs always hold every remembered model,
            // not just this one.
            prefs.edit().putString(KEY_SCANNER_MODELS, gson.toJson(scannerModelsById)).apply()
        }
    }
}
