package com.selrotec.data.repository

import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsDeltaResponseDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.remote.SelrotecApi
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
) {

    private val CATALOG_FIRST_PAGE_LIMIT: Int
    private val LENS_MODELS_FULL_PAGE_LIMIT: Int
    private val LENS_MODELS_FULL_MAX_PAGES: Int

    private suspend fun fetchAllLensModelsRemote(): List<LensModelDto> {
        val out = mutableListOf<LensModelDto>()
        var cursor: String? = null
        // Paging stops after LENS_MODELS_FULL_MAX_PAGES pages even if the server still reports
        // more. The result is capped at max pages × page limit items.
        for (page in 0 until LENS_MODELS_FULL_MAX_PAGES) {
            val dto = fetchLensModelsPage(
                cursor = cursor,
                limit = LENS_MODELS_FULL_PAGE_LIMIT,
            ).getOrThrow()
            out.addAll(dto.items)
            // A blank or whitespace-only cursor counts as no cursor, so it ends paging instead of
            // being sent back to the server.
            val next = dto.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            // Both checks are needed. With hasMore set but no usable cursor, the loop would
            // otherwise fetch the same page again.
            if (!dto.hasMore || next == null) break
            cursor = next
        }
        return out
    }

    // On 401 the request is retried once with the device authorization header, if one is available.
    private suspend fun fetchCameraModelRemote(
        cameraModelId: String,
        logoAppearance: String,
    ): CameraModelDto {
        return try {
            api.getCameraModel(cameraModelId, logoAppearance)
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            // Without a device header, the original 401 exception is rethrown unchanged.
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModel(
                cameraModelId = cameraModelId,
                logoAppearance = logoAppearance,
                authorization = device,
            )
        }
    }

    /**
     * This uses the same single 401 retry. The retry sends the identical cursor and versions, so
     * the sync position does not move.
     */
    private suspend fun fetchCameraModelsDeltaRemote(
        logoAppearance: String,
        syncState: CatalogSyncState,
    ): CameraModelsDeltaResponseDto {
        return try {
            api.getCameraModelsDelta(
                logoAppearance = logoAppearance,
                cursorUpdatedAt = syncState.cursorUpdatedAt,
                cursorId = syncState.cursorId,
                catalogVersion = syncState.catalogVersion,
                sortVersion = syncState.sortVersion,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModelsDelta(
                logoAppearance = logoAppearance,
                cursorUpdatedAt = syncState.cursorUpdatedAt,
                cursorId = syncState.cursorId,
                catalogVersion = syncState.catalogVersion,
                sortVersion = syncState.sortVersion,
                authorization = device,
            )
        }
    }

    private suspend fun fetchCameraModelsPageRemote(
        logoAppearance: String,
        cursor: String?,
        limit: Int,
    ): CameraModelsListResponseDto {
        return try {
            api.getCameraModelsPage(
                logoAppearance = logoAppearance,
                limit = limit,
                cursor = cursor,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModelsPage(
                logoAppearance = logoAppearance,
                limit = limit,
                cursor = cursor,
                authorization = device,
            )
        }
    }

    private suspend fun fetchCameraModelsRemote(logoAppearance: String): List<CameraModelDto> {
        return try {
            api.getCameraModels(logoAppearance = logoAppearance)
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModels(
                logoAppearance = logoAppearance,
                authorization = device,
            )
        }
    }

    private fun filmModelsWithAbsoluteUrls(models: List<FilmModel>): List<FilmModel> {
        return models.map { it.withAbsoluteUrls() }
    }
}

/**
 * When coverUrls is null, the count prints as "null" rather than 0.
 */
private fun FilmModel.describeFilmModel(): String {
    return "${displayName}(n=${coverUrls?.size})"
}
