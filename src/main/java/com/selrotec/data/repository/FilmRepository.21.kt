package com.selrotec.data.repository

import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.SelrotecApi
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.VectorPathHelper

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao
) {

    /**
     * 重新刷新订单信息。
     *
     * 先用 [FilmRollEntity.orderUuid] + [FilmRollEntity.rollUuid] 拉单；缺一或无数据时，
     * 回退到 secret / orderNumber 查询。
     */
    suspend fun refreshOrderStatus(rollId: String): OrderDto? {
        val roll = filmRollDao.getFilmRollById(rollId) ?: return null

        // A blank UUID counts as missing.
        val oid = roll.orderUuid?.trim().orEmpty()
        val rid = roll.rollUuid?.trim().orEmpty()
        if (oid.isNotEmpty() && rid.isNotEmpty()) {
            // 主链路：orderUuid + rollUuid
            val uuidResp = fetchOrderRollByUuid(oid, rid)
            // A null UUID response falls through to the secret/orderNumber lookup.
            if (uuidResp != null) {
                val uuidOrder = buildOrderFromUuidSingle(roll, uuidResp)
                updateFilmRollWithOrder(roll, uuidOrder, imageSelectionRollJson = uuidResp.roll)
                android.util.Log.d(
                    "FilmRepository",
                    "✅ [refreshOrderStatus] UUID 主链路命中 rollId=$rollId orderUuid=${oid.take(8)}…"
                )
                return uuidOrder
            }
        }

        val oldSecret = roll.secret?.trim()?.takeIf { it.isNotEmpty() }
        val oldOrderNo = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
        // Secret wins over orderNumber; with neither, return null before any request.
        val oldQueryKey = oldSecret ?: oldOrderNo ?: return null
        try {
            val order = api.getOrder(oldQueryKey)
            updateFilmRollWithOrder(roll, order)
            return order
        } catch (e: retrofit2.HttpException) {
            // Other HTTP errors give up without retrying.
            if (e.code() != 404) {
                android.util.Log.e("FilmRepository", "Failed to refresh order (HTTP ${e.code()})", e)
                return null
            }
            // 404 时改用 orderNumber 再查一次
            val newOrderNo = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
            // The retry runs only when the first query used the secret; without a secret,
            // orderNumber was already tried and equals oldQueryKey.
            if (newOrderNo != null && newOrderNo != oldQueryKey) {
                return try {
                    val order = api.getOrder(newOrderNo)
                    updateFilmRollWithOrder(roll, order)
                    order
                } catch (ex: Exception) {
                    VectorPathHelper.logWarning("订单也许已被删除（404），但根据需求不去解绑 rollId=", rollId, "FilmRepository")
                    null
                }
            } else {
                VectorPathHelper.logWarning("订单也许已被删除（404），但根据需求不去解绑 rollId=", rollId, "FilmRepository")
                return null
            }
        } catch (e: Exception) {
            android.util.Log.e("FilmRepository", "Failed to refresh order", e)
            return null
        }
    }

}
