package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderRollUuidSingleResponse
import com.selrotec.data.remote.SelrotecApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao
) {
    /**
     * 批量刷新订单（1次订单批量请求 + 1次规范化批量请求）
     */
    suspend fun refreshOrdersBatch(secretKeyOrderPairs: List<Pair<String, String>>): Map<String, OrderDto> {
        // Empty input returns without any network call.
        if (secretKeyOrderPairs.isEmpty()) return emptyMap()

        return try {
            // 将 secretKeys 按 orderSecretKey 分组，使同一订单的多个胶卷都能更新
            val orderToSecrets = mutableMapOf<String, MutableList<String>>()
            for ((secretKey, orderSecretKey) in secretKeyOrderPairs) {
                orderToSecrets.getOrPut(orderSecretKey) { mutableListOf() }.add(secretKey)
            }

            // 计算每个 secretKey 所属订单的胶卷数量
            val rollCountPerSecretKey = mutableMapOf<String, Int>()
            for ((secretKey, orderSecretKey) in secretKeyOrderPairs) {
                // Counts rolls per order from the input: pairs (a,o1), (b,o1), (c,o2) give a=2,
                // b=2, c=1. A secretKey repeated under one order counts each time. The fallback of
                // 1 is never used, since every order key was grouped above.
                rollCountPerSecretKey[secretKey] = orderToSecrets[orderSecretKey]?.size ?: 1
            }
            
            // 订单 secretKey 去重（保持原始顺序）后传入订单批量 API
            val secretKeysForApi = secretKeyOrderPairs.map { it.second }.distinct()
            val secretsParam = secretKeysForApi.joinToString(",")
            val results = api.getOrdersBatch(secretsParam)

            // 按胶卷 secretKey 批量拉取 canonical 数据
            val canonicalParam = secretKeyOrderPairs.map { it.first }.distinct().joinToString(",")
            // A canonical failure only logs and yields an empty map, so orders still refresh
            // without canonical data. Failures elsewhere go to the outer catch and abort the whole
            // refresh.
            val canonicalData = try {
                val canonicalResp = api.getRollCanonicalBatch(canonicalParam, System.currentTimeMillis())
                canonicalResp.data
            } catch (e: Exception) {
                Log.d("FilmRepository", "ℹ️ [OrderCanonical] batch fetch failed: ${e.message}")
                emptyMap()
            }

            // 用 UUID 接口批量拉取：传入 (secretKey, orderUuid, rollUuid)
            val orderRollTriples = mutableListOf<Triple<String, String, String>>()
            val secretKeysWithoutUuid = mutableListOf<String>()
            for ((secretKey, _) in secretKeyOrderPairs) {
                val roll = filmRollDao.getFilmRollById(secretKey)
                // Rolls not stored locally get no UUID lookup.
                if (roll == null) continue
                val orderUuid = roll.orderUuid?.trim().orEmpty()
                val rollUuid = roll.rollUuid?.trim().orEmpty()
                if (orderUuid.isNotEmpty() && rollUuid.isNotEmpty()) {
                    orderRollTriples.add(Triple(secretKey, orderUuid, rollUuid))
                } else {
                    secretKeysWithoutUuid.add(secretKey)
                }
            }
            val orderRollUuidBatch = batchFetchOrderRollsByUuid(orderRollTriples)

            val resultMap = mutableMapOf<String, OrderDto>()

            // 按订单更新：对该订单下所有关联的 secretKeys 都更新（不丢失多卷订单的任何一卷）
            for ((orderSecretKey, orderDto) in results) {
                // Orders returned that no input pair asked for are ignored.
                val secretKeysForOrder = orderToSecrets[orderSecretKey] ?: continue
                for (secretKey in secretKeysForOrder) {
                    // Set before the local lookup, so a key with no stored roll still appears in
                    // the result without a database update.
                    resultMap[secretKey] = orderDto
                    val roll = filmRollDao.getFilmRollById(secretKey) ?: continue
                    updateFilmRollWithOrder(
                        entity = roll,
                        orderDto = orderDto,
                        canonicalItem = canonicalData[secretKey],
                        orderRollByUuid = orderRollUuidBatch[secretKey]?.roll,
                        rollCount = rollCountPerSecretKey[secretKey] ?: 1
                    )
                }
                if (secretKeysForOrder.size > 1) {
                    Log.d(
                        "FilmRepository",
                        "📋 [OrderBatch] 多卷订单: secret=${orderSecretKey.take(8)}... 关联 ${secretKeysForOrder.size} 个胶卷, 全部已更新"
                    )
                }
            }

            // UUID 批量拉取：未被订单批量结果覆盖的胶卷用其获取到的 roll 更新
            for ((secretKey, item) in orderRollUuidBatch) {
                // Rolls already filled from the order batch keep that result. UUID data only fills
                // rolls the order batch missed.
                if (resultMap.containsKey(secretKey)) continue
                val roll = filmRollDao.getFilmRollById(secretKey) ?: continue
                val orderDto = buildOrderFromUuidSingle(
                    roll,
                    OrderRollUuidSingleResponse(
                        orderUuid = item.orderUuid,
                        rollUuid = item.rollUuid,
                        roll = item.roll
                    )
                )
                updateFilmRollWithOrder(
                    entity = roll,
                    orderDto = orderDto,
                    orderRollByUuid = item.roll,
                    rollCount = rollCountPerSecretKey[secretKey] ?: 1
                )
                resultMap[secretKey] = orderDto
            }

            resultMap
        } catch (e: Exception) {
            Log.e("FilmRepository", "Failed to refresh orders batch", e)
            // Logged, then rethrown so the caller still sees the failure.
            throw e
        }
    }

}
