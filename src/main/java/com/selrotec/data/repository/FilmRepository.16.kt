package com.selrotec.data.repository

import android.content.Context
import android.util.Log
import com.selrotec.data.model.FilmModelsListResponseDto
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.remote.SelrotecApi
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException
import unnamed.ClientContextUtils

/**
 * Film/Lab repository: film models, labs, processes and the frame format catalog.
 */
@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    @param:ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    companion object {
        private const val TAG = "FilmRepository"
    }

    suspend fun fetchFilmModelsPage(cursor: String?, limit: Int): Result<FilmModelsListResponseDto> {
        return try {
            val locale = ClientContextUtils.getEffectiveLocale(context)
            val theme = ClientContextUtils.getThemeName(context)
            // A blank cursor is sent as null so the server returns the first page.
            val normalizedCursor = cursor?.trim()?.takeIf { it.isNotEmpty() }
            val page = api.getFilmModelsPage(
                locale,
                theme,
                limit,
                normalizedCursor
            )
            // A blank next cursor also becomes null, so callers can rely on null alone to mean no
            // more pages.
            Result.success(
                page.copy(
                    items = page.items.map { it.withAbsoluteUrls() },
                    nextCursor = page.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    /**
     * Returns null when the catalog loaded or was already present, otherwise a short error message
     * for display.
     */
    suspend fun fetchFrameFormatOptionsCatalog(forceRefresh: Boolean): String? {
        if (!forceRefresh) {
            val existing = _frameFormatMasterSizesByDisplayFormat.value
            // Skips the network when sizes are already loaded.
            if (existing.isNotEmpty()) return null
        }
        return try {
            val catalog = api.getFrameFormatOptionsCatalog()
            // A forced refresh clears the runtime state first, so entries missing from the new
            // catalog do not survive.
            if (forceRefresh) {
                frameCatalogRuntime.reset()
            }
            _frameFormatMasterSizesByDisplayFormat.value = resolveSizesByDisplayFormat(catalog)
            frameCatalogRuntime.update(catalog)

            // A blank or missing version leaves the previously stored version in place.
            val version = catalog.version?.trim()?.takeIf { it.isNotEmpty() }
            if (version != null) {
                prefs.edit().putString(KEY_FRAME_FORMAT_SLICE_VERSION, version).apply()
            }
            null
        } catch (e: HttpException) {
            val code = e.code()
            // Reading the error body can itself throw; that case falls back to the "HTTP code"
            // summary.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
            val summary = parseErrorMessage(body) ?: "HTTP $code"
            Log.e(TAG, "❌ Fetch frame format options failed: $summary", e)
            summary
        } catch (e: java.io.IOException) {
            Log.e(TAG, "❌ Fetch frame format options failed", e)
            e.message ?: "网络连接失败"
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch frame format options failed", e)
            e.message ?: "未知错误"
        }
    }

    suspend fun fetchLabSpuByProcess(
        labId: String,
        processCode: String,
        frameFormat: String,
        frameSize: String,
    ): LabSpuByProcessDto? = try {
        val response = api.getLabSpuByProcess(
            labId,
            processCode,
            frameFormat,
            frameSize,
        )
        when {
            // A 404 means the lab has no SPU for this process and size, so it yields null without
            // a warning log.
            response.code() == 404 -> null
            response.isSuccessful -> response.body()
            else -> {
                Log.w(TAG, "spu-by-process HTTP ${response.code()} for lab=$labId")
                null
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "spu-by-process failed", e)
        null
    }

    suspend fun fetchLabSpus(labId: String): List<LabStoreSpuDto> {
        return try {
            api.getLabSpus(labId)
        } catch (e: Exception) {
            Log.e(TAG, "fetchLabSpus failed", e)
            // Any failure looks the same to callers as a lab with no SPUs.
            emptyList()
        }
    }

    suspend fun fetchLabs(forceRefresh: Boolean) {
        if (!forceRefresh && _labs.value.isNotEmpty()) return
        try {
            // Full fetch on first sync, delta pages afterwards
            val labs = syncCatalogDelta(
                _labs.value,
                Lab::id,
                LABS_SYNC_KEYS,
                { api.getLabs() },
                { state ->
                    api.getLabsDelta(
                        cursorUpdatedAt = state.cursorUpdatedAt,
                        cursorId = state.cursorId,
                        catalogVersion = state.catalogVersion,
                        sortVersion = state.sortVersion,
                    )
                },
                { items -> items.map { it.withAbsoluteUrls() } },
            )
            _labs.value = labs
            Log.d(TAG, "✅ Fetch labs success: ${labs.size} items")
            // The list is persisted only after a successful sync; on failure the previous memory
            // and stored lists stay.
            prefs.edit().putString(KEY_LABS, gson.toJson(labs)).apply()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch labs failed", e)
        }
    }
}
