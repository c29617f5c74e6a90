package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.LensModelsDeltaResponseDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.remote.SelrotecApi
import com.google.gson.Gson
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException
import unnamed.AppRuntimeService
import unnamed.CatalogPaging
import unnamed.SelrotecUtils
import unnamed.StateHolder

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    @param:ApplicationContext private val context: Context,
    private val prefs: SharedPreferences,
) {
    private val gson = Gson()

    private val _filmModels = StateHolder<List<FilmModel>>(emptyList())
    private val _labs       = StateHolder<List<Lab>>(emptyList())

    private val KEY_FILM_MODELS = "repo_film_models_v1"
    private val KEY_LABS = "repo_labs_v1"
    private val CATALOG_FIRST_PAGE_LIMIT = 70
    private val KEY_MY_ORDERS_CACHE = "recent_subscription_orders_v1"

    private companion object {
        /**
         * Only coverUrl is rewritten; other fields are copied unchanged.
         */
        fun withAbsoluteCoverUrls(repository: FilmRepository, labs: List<Lab>): List<Lab> {
            return labs.map { lab ->
                lab.copy(coverUrl = repository.toAbsoluteUrl(lab.coverUrl))
            }
        }

    }

    private suspend fun getLensModelsPageRemote(cursor: String?, limit: Int): LensModelsListResponseDto {
        val theme = SelrotecUtils.getThemeName(context)
        return try {
            api.getLensModelsPage(
                theme = theme,
                cursor = cursor,
                limit = limit,
            )
        } catch (e: HttpException) {
            // Only a 401 gets one retry with the device authorization header. Other errors, or a
            // 401 with no header available, rethrow the original exception.
            if (e.code() != 401) throw e
            val deviceAuth = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getLensModelsPage(
                theme = theme,
                cursor = cursor,
                limit = limit,
                deviceAuthorization = deviceAuth,
            )
        }
    }

    private suspend fun fetchLensModelsDeltaRemote(state: CatalogSyncState): LensModelsDeltaResponseDto {
        return try {
            api.getLensModelsDelta(
                updatedAfter = state.cursorUpdatedAt,
                afterId = state.cursorId,
                clientCatalogVersion = state.catalogVersion,
                clientSortVersion = state.sortVersion,
            )
        } catch (e: HttpException) {
            // Same single 401 retry as the paged lens request. The delta cursor and versions are
            // sent unchanged on the retry.
            if (e.code() != 401) throw e
            val deviceAuth = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getLensModelsDelta(
                updatedAfter = state.cursorUpdatedAt,
                afterId = state.cursorId,
                clientCatalogVersion = state.catalogVersion,
                clientSortVersion = state.sortVersion,
                deviceAuthorization = deviceAuth,
            )
        }
    }

    private fun localCameraPage(snapshot: List<CameraModelDto>, fetchedAtMs: Long, offset: Int, limit: Int): CameraModelsListResponseDto {
        val result = CatalogPaging.paginate(snapshot, fetchedAtMs, offset, limit)
        return CameraModelsListResponseDto(result.items, result.nextCursor, result.hasMore)
    }

    private fun localLensPage(snapshot: List<LensModelDto>, fetchedAtMs: Long, offset: Int, limit: Int): LensModelsListResponseDto {
        val result = CatalogPaging.paginate(snapshot, fetchedAtMs, offset, limit)
        return LensModelsListResponseDto(result.items, result.nextCursor, result.hasMore)
    }

    private fun mergeFilmModelsBrowsePage(items: List<FilmModel>) {
        if (items.isEmpty()) return
        // Merged by id against the current in-memory list, so a page adds to the browse cache
        // rather than replacing it.
        val merged = AppRuntimeService.mergeBrowseItems(_filmModels.value, items, emptyList()) { it.id }
        _filmModels.value = merged
        // A failed write to prefs is ignored. The in-memory list above stays updated either way.
        runCatching { prefs.edit().putString(KEY_FILM_MODELS, gson.toJson(merged)).apply() }
    }

    private fun mergeLabsBrowsePage(items: List<Lab>) {
        if (items.isEmpty()) return
        val merged = AppRuntimeService.mergeBrowseItems(_labs.value, items, emptyList()) { it.id }
        _labs.value = merged
        runCatching { prefs.edit().putString(KEY_LABS, gson.toJson(merged)).apply() }
    }

    private fun mergeSizesByDisplayFormatMaps(
        base: Map<String, List<String>>,
        delta: Map<String, List<String>>,
    ): Map<String, List<String>> {
        // An empty delta returns the base map itself. Otherwise keys present in both have their
        // lists merged, and new keys are added.
        if (delta.isEmpty()) return base
        val out = base.toMutableMap()
        for ((key, value) in delta) {
            val prev = out[key].orEmpty()
            out[key] = mergeStringListsPreservingOrder(prev, value)
        }
        return out
    }

    private fun mergeStringListsPreservingOrder(a: List<String>, b: List<String>): List<String> {
        // When either list is empty, the other is returned as-is, without trimming, blank removal
        // or de-duplication.
        if (a.isEmpty()) return b
        if (b.isEmpty()) return a
        val out = LinkedHashSet<String>()
        // Entries are trimmed and blanks dropped, and the first occurrence keeps its position. For
        // example, ["a", " b "] + ["b", "a"] gives ["a", "b"].
        for (x in a) if (x.isNotBlank()) out.add(x.trim())
        for (y in b) if (y.isNotBlank()) out.add(y.trim())
        return out.toList()
    }

    private fun myOrdersCacheKey(): String {

        return KEY_MY_ORDERS_CACHE

    }

    private fun normalizeCompareText(value: String?): String {
        if (value.isNullOrBlank()) return ""
        // All whitespace is removed, not just collapsed. For example, " Portra  400 " becomes
        // "portra400".
        return value.trim().replace("\\s+".toRegex(), "").lowercase()
    }

    private fun filmModelNeedsAtomicNetworkRefresh(model: FilmModel): Boolean {
        // Identity counts as missing only when name and brand are both blank.
        val missingIdentity = model.name.isBlank() && model.brand.isBlank()
        val missingCover =
            model.coverUrl.isNullOrBlank() && model.coverUrls.isNullOrEmpty()
        val missingRollData = filmModelNeedsRollOrderRefresh(model)
        // Any single gap triggers a refresh.
        return missingIdentity || missingCover || missingRollData
    }

    private fun filmModelNeedsRollOrderRefresh(model: FilmModel): Boolean {
        val missingFormats = model.frameFormats.isEmpty()
        val missingProcess = model.process.isNullOrBlank()
        return missingFormats || missingProcess
    }

    private fun filmModelNeedsIntroDetailRefresh(model: FilmModel): Boolean {
        val missingDescription = model.description.isNullOrBlank()
        val missingIso = model.isoText.isNullOrBlank()
        val missingProcessDisplay = model.processDisplay.isNullOrBlank()
        // Unlike the roll-order check, this needs all three fields missing before a refresh is
        // due.
        return missingDescription && missingIso && missingProcessDisplay
    }

    private suspend fun fetchIntroSampleImages(
        modelId: String,
        fetch: suspend (String) -> List<FilmModelSampleImageDto>,
    ): List<FilmModelSampleImageDto> {
        val id = modelId.trim()
        // A blank id skips the fetch entirely.
        if (id.isEmpty()) return emptyList()
        return fetch(id)
            .mapNotNull { dto ->
                val abs = toAbsoluteUrl(dto.imageUrl) ?: return@mapNotNull null
                dto.copy(imageUrl = abs)
            }
    }

    private fun readCatalogSyncState(keys: CatalogSyncKeys): CatalogSyncState {
        return CatalogSyncState(
            cursorUpdatedAt = trimmedOrNull(prefs.getString(keys.cursorUpdatedAt, null)),
            cursorId = trimmedOrNull(prefs.getString(keys.cursorId, null)),
            catalogVersion = trimmedOrNull(prefs.getString(keys.catalogVersion, null)),
            sortVersion = trimmedOrNull(prefs.getString(keys.sortVersion, null)),
        )
    }

    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            // A non-object body or a non-string field throws here and is caught below.
            val parsed = JsonParser.parseString(errorBody).asJsonObject
            // "message" is preferred over "error", and the body is capped at 200 characters when
            // neither is present.
            parsed.get("message")?.asString
                ?: parsed.get("error")?.asString
                ?: errorBody.take(200)
        } catch (_: Exception) {
            errorBody.take(200)
        }
    }

}
