package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.remote.SelrotecApi
import com.google.gson.Gson
import com.google.gson.JsonParseException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.HttpException
import unnamed.AppUtils
import unnamed.SelrotecUtils
import unnamed.isNetworkError

/**
 * Repository for film model data.
 */
@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    private val _filmModels = MutableStateFlow<List<FilmModel>>(emptyList())
    val filmModels: StateFlow<List<FilmModel>> = _filmModels.asStateFlow()

    private val prefs: SharedPreferences
    private val KEY_FILM_MODELS: String
    private val FILM_SYNC_KEYS: CatalogSyncKeys

    /** Last loaded camera model list; null until first load. */
    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    /** Snapshot time (ms) of [cameraModelsMemoryCache], matched against local cursors. */
    @Volatile
    private var cameraModelsSnapshotAtMs: Long = 0L

    suspend fun fetchCameraModelsPage(
        cursor: String?,
        limit: Int,
    ): Result<CameraModelsListResponseDto> {
        val logoAppearance = SelrotecUtils.getThemeName(context)
        // An empty cached list counts as no cache, so it always leads to a remote fetch.
        val memorySnapshot = cameraModelsMemoryCache?.takeIf { it.isNotEmpty() }

        val local = AppUtils.parseLocalCursor(cursor)
        // Only a non-blank cursor that is not a local cursor goes to the API; for a local cursor
        // this is always null, so a stale one restarts the remote listing from the first page.
        val apiCursor = cursor
            ?.takeIf { it.isNotBlank() && local == null }
            ?.trim()

        if (local != null) {
            // A local cursor is served from memory only while its snapshot time matches the cached
            // snapshot; after a reload it falls through to the remote fetch.
            if (memorySnapshot != null && cameraModelsSnapshotAtMs == local.snapshotAtMs) {
                return Result.success(
                    localCameraPage(memorySnapshot, local.snapshotAtMs, local.offset, limit)
                )
            }
        } else if (cursor.isNullOrBlank() && memorySnapshot != null) {
            // First page: serve from memory instead of refetching
            return Result.success(
                localCameraPage(memorySnapshot, cameraModelsSnapshotAtMs, 0, limit)
            )
        }

        return runCatching {
            fetchCameraModelsPageRemote(logoAppearance, apiCursor, limit)
        }.mapCatching { dto ->
            val sample = dto.items
            val withUrls = sample.map { it.withAbsoluteUrls() }
            // A blank or whitespace-only next cursor becomes null, so callers see the end of the
            // list.
            dto.copy(
                items = withUrls,
                nextCursor = dto.nextCursor?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }

    suspend fun fetchFilmModelSampleImages(filmModelId: String): List<FilmModelSampleImageDto> =
        fetchIntroSampleImages(filmModelId) { modelId ->
            api.getFilmModelSampleImages(modelId)
        }

    /**
     * Fetch film models and persist the catalog.
     * Returns an error message to show the user, or null on success.
     */
    suspend fun fetchFilmModels(forceRefresh: Boolean): String? {
        // Without forceRefresh a loaded list is reused with no network call; an empty list is
        // always refetched.
        if (!forceRefresh && _filmModels.value.isNotEmpty()) return null

        // Failures are returned as user-facing text rather than thrown; null means success.
        return try {
            val locale = SelrotecUtils.getEffectiveLocale(context)
            val logoAppearance = SelrotecUtils.getThemeName(context)
            val current = _filmModels.value

            val models = syncCatalogDelta(
                currentList = current,
                itemId = FilmModel::id,
                keys = FILM_SYNC_KEYS,
                fetchFull = { api.getFilmModels(locale, logoAppearance) },
                fetchDelta = { state ->
                    api.getFilmModelsDelta(
                        locale,
                        logoAppearance,
                        cursorUpdatedAt = state.cursorUpdatedAt,
                        cursorId = state.cursorId,
                        catalogVersion = state.catalogVersion,
                        sortVersion = state.sortVersion,
                    )
                },
                withAbsoluteUrls = { it.withAbsoluteUrls() },
            )

            // Debug: log coverUrls status
            val multiCount = models.count { (it.coverUrls?.size ?: 0) > 1 }
            if (multiCount > 0) {
                val multiModels = models.filter { (it.coverUrls?.size ?: 0) > 1 }
                Log.d("FilmRepository", "📷 coverUrls: $multiCount models with multi-cover: ${multiModels.joinToString(", ") { it.brand }}")
            } else {
                Log.d("FilmRepository", "📷 coverUrls: 0 models with multi-cover (total=${models.size})")
            }

            // Observers get the new list before it is persisted; apply() writes the preferences
            // asynchronously.
            _filmModels.value = models

            prefs.edit()
                .putString(KEY_FILM_MODELS, gson.toJson(models))
                .apply()

            null // Success
        } catch (e: HttpException) {
            val code = e.code()
            // Reading the error body can itself throw; that case is treated as having no body.
            val errorBody = try {
                e.response()?.errorBody()?.string()
            } catch (bodyError: Exception) {
                null
            }
            // Falls back to "HTTP <code>" when no message comes out of the body, e.g. "HTTP 503".
            val detail = parseErrorMessage(errorBody) ?: "HTTP $code"
            Log.e("FilmRepository", "❌ Fetch models failed: $detail", e)
            detail
        } catch (e: IOException) {
            Log.e("FilmRepository", "❌ Fetch models failed", e)
            // Other I/O failures show their own message when they have one.
            if (isNetworkError(e)) {
                "网络连接失败"
            } else {
                e.message ?: "网络连接失败"
            }
        } catch (e: JsonParseException) {
            Log.e("FilmRepository", "❌ Fetch models failed (invalid JSON or wrong response shape)", e)
            "网络异常或服务器暂时不可用，请稍后重试"
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ Fetch models failed", e)
            e.message ?: "未知错误"
        }
    }
}
