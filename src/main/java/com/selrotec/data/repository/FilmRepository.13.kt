package com.selrotec.data.repository

import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.CreateOrderItemPayload
import com.selrotec.data.remote.CreateOrderRequest
import com.selrotec.data.remote.SelrotecApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val filmRollDao: FilmRollDao,
    private val api: SelrotecApi
) {
    /** 创建多卷订单（多 item 一次性提交） */
    suspend fun createOrderWithItems(
        primaryRollId: String,
        items: List<CreateOrderItemPayload>,
        sharedProcess: String? = null,
        phoneNumber: String? = null,
        additionalRollIds: List<String> = emptyList(),
        rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>> = emptyMap(), // rollId -> (isScanService, (scanSize, process))
        labId: String? = null
    ): OrderDto? {
        // A missing primary roll returns null before any request is sent, so no order is created;
        // every other failure throws.
        val pr = filmRollDao.getFilmRollById(primaryRollId) ?: return null
        return try {
            // 调试日志：打印将要提交的请求体信息（新协议）
            android.util.Log.d("FilmRepository", "📤 [CreateOrderWithItems] 多卷订单（新协议）:")
            android.util.Log.d("FilmRepository", "  - items: ${items.size} 个分组")
            items.forEachIndexed { index, item ->
                android.util.Log.d("FilmRepository", "  - items[$index]: filmInfo=${item.filmInfo}, process=${item.process}, rollCount=${item.rollCount}")
            }
            android.util.Log.d("FilmRepository", "  - developmentProcess (订单级): $sharedProcess")
            android.util.Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
            
            val itemsPayload = items
            val request = CreateOrderRequest(
                scan_size = null,
                development_process = sharedProcess,
                phone_number = phoneNumber,
                items = itemsPayload,
                lab_id = labId
            )
            val response = api.createOrder(request)
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                android.util.Log.e("FilmRepository", "Failed to create multi-roll order: status=${response.code()}, body=$errorBody")
                throw Exception("创建订单失败: ${response.code()} ${errorBody ?: "未知错误"}")
            }
            val orderDto = response.body()
            // A successful status with an empty body still counts as a failure, since rolls cannot
            // be bound without the order. The error body is cut to 200 characters for the message.
            if (orderDto == null) {
                val errorBody = response.errorBody()?.string()
                android.util.Log.e("FilmRepository", "Failed to create multi-roll order: response body is null, errorBody=$errorBody")
                throw Exception("创建订单失败: 响应体为空 ${if (errorBody != null) "(服务器返回: ${errorBody.take(200)})" else ""}")
            }
            // 根据返回的 items 把各胶卷分配到对应分组，并记录 assigned_item_id 与 roll_index
            val allRollIds = listOf(primaryRollId) + additionalRollIds
            val rollSettings = rollGroupSettings
            // Slots come from the items the server returned, not from the request. A roll with no
            // slot is still bound, with a null item id and roll index.
            val rollSlots = buildRollSlotAssignments(allRollIds, orderDto.items)
            for (rid in allRollIds) {
                // Rolls are bound one at a time after the order exists on the server. Unknown ids
                // are skipped, and a failure midway leaves the earlier rolls bound.
                val roll = filmRollDao.getFilmRollById(rid) ?: continue
                // Rolls without settings default to no scan service and a null scan size and
                // process. The scan-service flag itself is never read here.
                val settings = rollSettings[rid] ?: Pair(false, Pair<String?, String?>(null, null))
                val (_, scanSettings) = settings
                val (scanSize, process) = scanSettings
                val (assignedItemId, rollIndex) = rollSlots[rid] ?: Pair(null, null)
                updateFilmRollWithOrder(
                    roll = roll,
                    orderDto = orderDto,
                    scanSize = scanSize,
                    developmentProcess = process,
                    assignedItemId = assignedItemId,
                    rollIndex = rollIndex
                )
                android.util.Log.d("FilmRepository", "✅ [CreateOrderWithItems] 绑定胶卷到订单: rollId=$rid, orderNumber=${orderDto.orderNumber}, assignedItemId=$assignedItemId, rollIndex=${rollSlots[rid]?.second}")
            }
            orderDto
        } catch (e: Exception) {
            android.util.Log.e("FilmRepository", "Failed to create multi-roll order", e)
            throw e
        }
    }

    /** 删除胶卷 */
    suspend fun deleteFilmRoll(roll: FilmRollEntity) {
        filmRollDao.deleteFilmRoll(roll)
    }

}
