package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderRollUuidBatchItem
import com.selrotec.data.model.OrderRollUuidBatchRequest
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.SelrotecApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
) {

    private val CATALOG_NEXT_PAGE_LIMIT: Int

    fun catalogNextPageLimit(): Int = CATALOG_NEXT_PAGE_LIMIT

    /**
     * Volatile so that a list assigned on one thread is seen by readers on others.
     */
    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    /** 扫描机型缓存：id → ScannerModelInfo */
    private val scannerModelsById = ConcurrentHashMap<String, ScannerModelInfo>()

    /** 已加载的相机列表（内存），无则 emptyList()，不在 UI 入口触发网络。 */
    fun cameraModelsCatalog(): List<CameraModelDto> =
        cameraModelsMemoryCache ?: emptyList()

    /** 将模型中的相对路径补全为绝对 URL。 */
    private fun FilmModel.withAbsoluteUrls(): FilmModel = copy(
        coverUrl = coverUrl.toAbsoluteUrl(),
        coverUrls = coverUrls?.mapNotNull { it.toAbsoluteUrl() }?.takeIf { it.isNotEmpty() },
        brandLogoUrl = brandLogoUrl.toAbsoluteUrl(),
        brandLogoUrlLight = brandLogoUrlLight.toAbsoluteUrl(),
        brandLogoUrlDark = brandLogoUrlDark.toAbsoluteUrl(),
        indexSheetBackgroundUrl = indexSheetBackgroundUrl.toAbsoluteUrl(),
        edgeStyleByFrameFormat = edgeStyleByFrameFormat?.mapValues { (_, s) ->
            s.copy(
                indexSheetBackgroundUrl = s.indexSheetBackgroundUrl.toAbsoluteUrl(),
                edgeTopNumberFontUrl = s.edgeTopNumberFontUrl.toAbsoluteUrl(),
                edgeTopHalfNumberFontUrl = s.edgeTopHalfNumberFontUrl.toAbsoluteUrl(),
                edgeBottomWholeNumberFontUrl = s.edgeBottomWholeNumberFontUrl.toAbsoluteUrl(),
                edgeBottomHalfNumberFontUrl = s.edgeBottomHalfNumberFontUrl.toAbsoluteUrl(),
            )
        },
    )

    /**
     * Keys of the result are each triple's first value; second is the order UUID and third the
     * roll UUID. The result can be partial, and an empty input returns an empty map.
     */
    suspend fun batchFetchOrderRollsByUuid(
        triples: List<Triple<String, String, String>>
    ): Map<String, OrderRollUuidBatchItem> {
        if (triples.isEmpty()) return emptyMap()
        // One request per order UUID, so one failing order does not drop results for the others.
        val byOrder = triples.groupBy { it.second }
        val out = LinkedHashMap<String, OrderRollUuidBatchItem>()
        for ((orderUuid, items) in byOrder) {
            val refs = items.map { it.third }.distinct()
            // Blank order UUIDs are skipped without a request.
            if (orderUuid.isBlank() || refs.isEmpty()) continue
            try {
                val resp = api.batchGetOrderRollsByUuid(
                    OrderRollUuidBatchRequest(orderUuid = orderUuid, rollUuids = refs)
                )
                for (row in items) {
                    if (row.second != orderUuid) continue
                    // Roll UUIDs missing from the response are left out of the result.
                    val entry = resp.data[row.third] ?: continue
                    // If two triples share a first value, the later one wins.
                    out[row.first] = entry
                }
            } catch (e: Exception) {
                Log.d(
                    "FilmRepository",
                    "ℹ️ [OrderRollUUID batch] failed orderUuid=${orderUuid.take(8)}…: ${e.message}",
                )
            }
        }
        return out
    }

    suspend fun bindRollsToExistingOrder(
        order: OrderDto,
        rollIds: List<String>,
        rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>>,
    ) {
        // Rolls with no slot get null orderItemId and rollIndex.
        val slotByRoll = buildRollSlotAssignments(rollIds, order.items)
        for (rid in rollIds) {
            // Roll IDs with no stored roll are skipped.
            val roll = filmRollDao.getFilmRollById(rid) ?: continue
            // A roll without settings is bound with null photo and negative URLs.
            val settings = rollGroupSettings[rid]
            val photo = settings?.second?.first
            val neg = settings?.second?.second
            val (oi, ri) = slotByRoll[rid] ?: (null as String?) to null
            updateFilmRollWithOrder(
                roll,
                order,
                photoCdnUrl = photo,
                negativeOssUrl = neg,
                orderItemId = oi,
                rollIndex = ri,
            )
        }
    }

    suspend fun cancelOrderByToken(orderNo: String): OrderDto =
        api.cancelOrder(orderNo.trim())

    /** 仅读取内存缓存；未命中返回 null。 */
    fun cachedScannerModel(id: String?): ScannerModelInfo? =
        id?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { scannerModelsById[it] }

}
