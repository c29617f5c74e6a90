package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.model.LabsListResponseDto
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderRollUuidSingleResponse
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.auth.ProManager
import com.google.gson.JsonSyntaxException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException
import unnamed.LensCursorParser
import unnamed.LensModelsLocalCursor

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val proManager: ProManager
) {

    /**
     * The snapshot list and its timestamp are separate fields; a local cursor pages against the
     * list only while lensModelsSnapshotAtMs equals the cursor's fetchedAtMs.
     */
    @Volatile
    private var lensModelsMemoryCache: List<LensModelDto>? = null
    @Volatile
    private var lensModelsSnapshotAtMs: Long = 0L

    suspend fun fetchLabsPage(cursor: String?, limit: Int): Result<LabsListResponseDto> {
        return runCatching {
            // A blank cursor means the first page.
            val cur = cursor?.trim()?.takeIf { it.isNotEmpty() }
            val r = api.getLabsPage(limit = limit, cursor = cur)
            // A blank nextCursor becomes null, so callers see the end of the list instead of
            // requesting an empty cursor.
            r.copy(
                items = r.items.map { lab -> lab.copy(coverUrl = lab.coverUrl.toAbsoluteUrl()) },
                nextCursor = r.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    suspend fun fetchLensModelsPage(
        cursor: String?,
        limit: Int
    ): Result<LensModelsListResponseDto> {
        // An empty cached list counts as no cache.
        val memory = lensModelsMemoryCache?.takeIf { it.isNotEmpty() }

        // A local cursor pages through the in-memory snapshot; any other cursor goes to the server
        val localCursor: LensModelsLocalCursor? = LensCursorParser.parse(cursor)
        // Only non-blank cursors that are not local snapshot cursors are sent to the server.
        val cursorRequest = cursor?.trim()?.takeIf { it.isNotEmpty() && localCursor == null }

        if (localCursor != null) {
            // A local cursor is honoured only while the snapshot it was issued from is still
            // current; otherwise cursorRequest is null, so paging restarts from the remote first
            // page.
            if (memory != null && lensModelsSnapshotAtMs == localCursor.fetchedAtMs) {
                return Result.success(
                    localLensPage(
                        snapshot = memory,
                        fetchedAtMs = localCursor.fetchedAtMs,
                        offset = localCursor.offset,
                        limit = limit
                    )
                )
            }
        } else if (cursorRequest == null && memory != null) {
            // With no cursor and a cached snapshot, the first page is served from memory without a
            // network call.
            return Result.success(
                localLensPage(
                    snapshot = memory,
                    fetchedAtMs = lensModelsSnapshotAtMs,
                    offset = 0,
                    limit = limit
                )
            )
        }

        return runCatching {
            getLensModelsPageRemote(
                cursor = cursorRequest,
                limit = limit
            )
        }
    }

    /**
     * Failures propagate to the caller, and the cache is saved only after a successful fetch.
     */
    suspend fun fetchMyOrders(): List<MyOrderDto> =
        api.getMyOrders().also { saveMyOrdersCache(it) }

    suspend fun fetchOrderByToken(token: String): OrderDto =
        api.getOrder(token)

    suspend fun fetchOrderRollByUuid(orderUuid: String, rollUuid: String): OrderRollUuidSingleResponse? {
        val ou = orderUuid.trim()
        val ru = rollUuid.trim()
        // Blank ids return null without a request, so null means either blank input or a failed
        // call.
        if (ou.isEmpty() || ru.isEmpty()) return null
        return try {
            api.getOrderRollByUuid(ou, ru)
        } catch (e: Exception) {
            // Only the first 8 characters of each uuid are logged.
            Log.d(TAG, "ℹ️ [OrderRollUUID single] failed orderUuid=${ou.take(8)}… rollUuid=${ru.take(8)}…: ${e.message}")
            null
        }
    }

    /**
     * Fetch PRO verification config from server
     * If endpoint doesn't exist (404), fails or returns non-JSON, defaults to enabled = true
     */
    suspend fun fetchProVerificationConfig() {
        try {
            val response = api.getProVerificationConfig()
            // Only a successful response with a non-null body can turn verification off; every
            // other path sets enabled = true.
            if (response.isSuccessful) {
                val config = response.body()
                if (config != null) {
                    proManager.updateServerVerification(config.enabled)
                    Log.d(TAG, "✅ PRO verification config: enabled=${config.enabled}, message=${config.message}")
                } else {
                    // null body -> default to enabled
                    Log.e(TAG, "Failed to fetch PRO verification config: response body is null")
                    proManager.updateServerVerification(true)
                }
            } else {
                // Check if it's a 404 (endpoint not found)
                if (response.code() == 404) {
                    Log.d(TAG, "PRO verification config endpoint not found (404), using default (enabled=true)")
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e(TAG, "Failed to fetch PRO verification config: status=${response.code()}, body=$errorBody")
                }
                // Default to enabled
                proManager.updateServerVerification(true)
            }
        } catch (e: JsonSyntaxException) {
            // Server returned non-JSON -> treat as config missing, use default
            Log.w(TAG, "⚠️ PRO verification config: Server returned non-JSON response, using default (enabled=true)")
            proManager.updateServerVerification(true)
        } catch (e: HttpException) {
            e.response()?.errorBody()?.string()
            Log.w(TAG, "⚠️ PRO verification config: HTTP ${e.code()}, using default (enabled=true)")
            // fall back to default (true)
            proManager.updateServerVerification(true)
        } catch (e: Exception) {
            // Any other error while fetching/parsing -> fallback and log briefly
            proManager.updateServerVerification(true)
            Log.w(TAG, "⚠️ PRO verification config: Failed to fetch, using default (enabled=true)", e)
        }
    }

    /**
     * Загрузить модель фотосканера по id
     * @param id Идентификатор модели
     * @return ScannerModelInfo или null при пустом id или ошибке
     */
    suspend fun fetchScannerModel(id: String?): ScannerModelInfo? {
        // A null or blank id returns null without a request.
        val normalizedId = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            api.getScannerModel(normalizedId).also { rememberScannerModel(it) }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch scanner model failed id=$normalizedId", e)
            null
        }
    }

    private companion object {
        const val TAG = "FilmRepository"
    }
}
