package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.BindRollCanonicalRequest
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.OrderRollUuidSingleResponse
import com.selrotec.data.model.RollCanonicalBatchItemDto
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.model.isAddonServiceOrderLine
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.isLegalOkHttpHeaderValue
import com.selrotec.data.remote.auth.sanitizeBearerTokenCandidate
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
    private val deviceAuthManager: DeviceAuthManager
) {
    companion object {
        private const val TAG = "FilmRepository"
    }

    private fun buildOrderFromUuidSingle(roll: FilmRollEntity, resp: OrderRollUuidSingleResponse): OrderDto {
        val rd = resp.roll
        return OrderDto(
            resp.orderUuid.ifBlank { roll.orderUuid ?: roll.id },
            resp.orderUuid,
            rd.status ?: roll.orderStatus ?: "已下单",
            rd.rawStatus ?: roll.rawStatus,
            roll.secret,
            null,
            rd.returnPhotosUrl,
            rd.trackingNumber,
            null,
            rd.logisticsReturnStatus,
            null,
            rd.orderNumber ?: roll.orderNumber,
            rd.returnPhotos,
            null,
            null,
            null,
        )
    }

    private suspend fun bindCanonicalIfNeeded(
        roll: FilmRollEntity,
        order: OrderDto,
        matchedItem: OrderItemDto?,
        rollIndex: Int?,
    ): RollCanonicalBatchItemDto? {
        // 中文注释：懒绑定优先用订单行 secret_keys 中该槽位（rollIndex）的同步密钥，缺失时回退到 roll.secret。
        if (order.items.isNullOrEmpty()) return null
        // With no rollIndex, or an index past the end of secretKeys, there is no sync key and
        // roll.secret is used.
        val syncKey =
            rollIndex?.let { idx ->
                matchedItem
                    ?.secretKeys
                    ?.getOrNull(idx)
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
        val secret = (syncKey ?: roll.secret)?.trim().orEmpty()
        // Without a usable secret no bind request is sent.
        if (secret.isEmpty()) return null
        return try {
            val resp = api.bindRollCanonical(
                BindRollCanonicalRequest(
                    rollUuid = roll.id,
                    secret = secret,
                    lineId = roll.orderItemId?.takeIf { it.isNotBlank() } ?: matchedItem?.id,
                    rollIndex = rollIndex,
                    modelId = roll.modelId?.takeIf { it.isNotBlank() },
                    developmentFilmInfo = roll.developmentFilmInfo?.takeIf { it.isNotBlank() },
                    developmentProcess = roll.developmentProcess?.takeIf { it.isNotBlank() },
                )
            )
            RollCanonicalBatchItemDto(binding = resp.binding, roll = resp.roll)
        } catch (e: Exception) {
            Log.d(
                TAG,
                "ℹ️ [OrderCanonical] lazy bind failed rollId=${roll.id} rollIndex=$rollIndex: ${e.message}",
            )
            null
        }
    }

    /** 由非加购行列表按各行 rollCount 依次为每卷分配 (line_id, slot_idx)；slot_idx 为该行内的槽位序号。*/
    private fun buildRollSlotAssignments(
        allRollIds: List<String>,
        items: List<OrderItemDto>?,
    ): Map<String, Pair<String, Int>> {
        if (items.isNullOrEmpty() || allRollIds.isEmpty()) return emptyMap()
        val addon = items.filter { it.isAddonServiceOrderLine() }
        val photoLines = items.filter { !it.isAddonServiceOrderLine() }
        if (photoLines.isEmpty()) return emptyMap()
        val out = LinkedHashMap<String, Pair<String, Int>>(allRollIds.size)
        var k = 0
        for (line in photoLines) {
            // A line with rollCount 0 or less still takes one roll.
            val rc = line.rollCount.coerceAtLeast(1)
            repeat(rc) {
                // The return exits the whole function from inside repeat, so rolls beyond the
                // total slot count of all lines get no assignment.
                if (k >= allRollIds.size) return out
                val uuid = allRollIds[k]
                if (uuid.isNotBlank()) {
                    out[uuid] = line.id to it
                }
                // A blank roll id still uses up its slot, so later rolls keep their positions.
                k++
            }
        }
        return out
    }

    /** 清除并重新获取会话令牌，生成 Bearer 授权头；获取失败或令牌不是合法请求头值时返回 null。*/
    private suspend fun cameraModelsDeviceAuthorizationHeader(): String? {
        val raw =
            runCatching { deviceAuthManager.clearSessionToken(); deviceAuthManager.ensureSessionToken() }.getOrNull()
        val safe = sanitizeBearerTokenCandidate(raw)?.takeIf { isLegalOkHttpHeaderValue(it) } ?: return null
        return "Bearer $safe"
    }

    /**
     * 按展示名称去重：只保留每个 [ScannerModelInfo.name] 首次出现的条目。
     */
    private fun dedupeScannerModelsByDisplayName(list: List<ScannerModelInfo>): List<ScannerModelInfo> {
        val seen = mutableSetOf<String>()
        val out = ArrayList<ScannerModelInfo>(list.size)
        for (m in list) {
            // add returns false for a name already seen, so the first entry wins.
            if (seen.add(m.name)) out.add(m)
        }
        return out
    }

    /** 按同一订单行（orderItemId）下各卷的排序推算当前卷的槽位序号；超出 rollCount 时返回 null。*/
    private suspend fun deriveRollIndexBySiblings(
        roll: FilmRollEntity,
        matchedItem: OrderItemDto?,
    ): Int? {
        if (matchedItem == null) return null
        val itemId = matchedItem.id.takeIf { it.isNotBlank() } ?: return null
        val rc = matchedItem.rollCount.coerceAtLeast(1)
        // A single-roll line is always slot 0, with no database read.
        if (rc <= 1) return 0
        val seq =
            filmRollDao.getAllFilmRollsOnce()
                .filter { (it.orderItemId?.trim().orEmpty()) == itemId }
                .sortedWith(
                    compareBy<FilmRollEntity> { it.rollSequenceInOrder ?: Int.MAX_VALUE }
                        .thenBy { it.id },
                )
        val idx = seq.indexOfFirst { it.id == roll.id }
        return if (idx >= 0 && idx < rc) idx else null
    }

}
