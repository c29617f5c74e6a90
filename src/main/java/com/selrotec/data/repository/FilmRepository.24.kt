package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.TrackingRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.FrameCatalogRuntime
import unnamed.ThemeUtils

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
    @ApplicationContext private val context: Context,
    private val frameCatalogRuntime: FrameCatalogRuntime,
    private val uiPrefs: SharedPreferences
) {
    private val KEY_ROLL_SORT_ORDER: String

    // ---------- Camera models search ----------

    suspend fun searchCameraModels(query: String, limit: Int): Result<List<CameraModelDto>> {
        val q = query.trim()
        // A blank query returns an empty success without any network call.
        if (q.isBlank()) return Result.success(emptyList())
        return try {
            // getOrThrow rethrows a page failure so it is logged again here and re-wrapped.
            Result.success(searchCameraModelsPage(q, limit = limit).getOrThrow().items)
        } catch (e: Exception) {
            Log.e("FilmRepository", "searchCameraModels failed", e)
            Result.failure(e)
        }
    }

    suspend fun searchCameraModelsPage(
        query: String,
        cursor: String? = null,
        limit: Int
    ): Result<CameraModelsListResponseDto> {
        val q = query.trim()
        if (q.isBlank()) return Result.success(CameraModelsListResponseDto())
        return try {
            val theme = ThemeUtils.getThemeName(context)
            val response = searchCameraModelsPageRemote(q, theme, cursor, limit)
            Result.success(
                response.copy(
                    items = response.items.map(::withAbsoluteUrls),
                    nextCursor = response.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        } catch (e: Exception) {
            Log.e("FilmRepository", "searchCameraModelsPage failed", e)
            Result.failure(e)
        }
    }

    suspend fun searchLensModelsPage(
        query: String,
        cursor: String?,
        limit: Int
    ): Result<LensModelsListResponseDto> {
        val q = query.trim()
        if (q.isBlank()) return Result.success(LensModelsListResponseDto())
        // Unlike the camera search, failures are returned without logging and item URLs are not
        // rewritten.
        return runCatching {
            searchLensModelsPageRemote(q, cursor, limit)
        }
    }

    // ---------- Roll Sort Order ----------

    /** Writes [FilmRollSortOption.prefValue] to the UI preferences. */
    fun setRollSortOrder(option: FilmRollSortOption) {
        uiPrefs.edit().putString(KEY_ROLL_SORT_ORDER, option.prefValue).apply()
    }

    fun sizeMasterCategoryForFormatName(format: String?): String =
        frameCatalogRuntime.sizeMasterCategoryFor(format)

    /**
     * Submit tracking number for a film roll order.
     * The order is looked up by the roll's order number, or by its order UUID when there is none.
     */
    suspend fun submitTracking(rollId: String, trackingNumber: String): OrderDto {
        val roll = filmRollDao.getFilmRollById(rollId) ?: error("订单信息缺失")

        // Prefers the order number and falls back to the UUID; blank values count as absent.
        val lookupKey = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
            ?: roll.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
            ?: error("订单信息缺失")

        val trimmedTracking = trackingNumber.trim()
        // Checked after the roll lookup, so a missing order is reported before an empty tracking
        // number.
        if (trimmedTracking.isEmpty()) {
            error("快递单号不能为空")
        }

        return try {
            val orderEntity = api.submitTracking(lookupKey, TrackingRequest(trimmedTracking))

            // The local roll is updated only after the server accepts the tracking; if this update
            // throws, the call fails even though the server already took it.
            updateFilmRollWithOrder(roll, orderEntity)

            orderEntity
        } catch (e: Exception) {
            // Logs only the first 8 characters of the lookup key.
            Log.e(
                "FilmRepository",
                "Failed to submit tracking rollId=$rollId lookupKey=${lookupKey.take(8)}…",
                e
            )
            throw e
        }
    }

}
