package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.CreateOrderItemPayload
import com.selrotec.data.remote.CreateOrderRequest
import com.selrotec.data.remote.SelrotecApi
import com.google.gson.JsonSyntaxException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

/**
 * 胶卷仓库
 * 作用：提供统一的胶卷数据访问接口，把“网络”和“本地数据库”的细节隐藏起来
 * - ViewModel 只和 FilmRepository 打交道，不关心数据是从哪里来的
 * - 负责从 Room/Retrofit 获取或缓存胶卷数据
 */
@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao
) {
    
    /**
     * 应用状态：全局持有当前登录用户和最近一次订单列表，
     * - 在登录、注册、加载订单成功时更新
     * - 当 token 失效或退出登录时清空
     */
    object AppState {
        /**
         * This is a process-wide object, independent of any FilmRepository instance. clear()
         * resets both fields together.
         */
        var currentUser: UserDto? = null
        var lastOrders: List<OrderDto>? = null
        
        fun clear() {
            currentUser = null
            lastOrders = null
        }
    }
    
    /**
     * 清空本地缓存的订单
     * - 用于「创建订单」前，强制删除所有旧订单（FilmRollEntity 中已有订单号的记录）
     * - 软删除所有拥有 orderNumber 的胶卷记录
     */
    suspend fun clearAllCachedOrders() {
        // Any failure is logged and rethrown. Rolls marked before the failure stay marked, because
        // each mark is a separate DAO call.
        try {
            // 获取所有本地胶卷，找出拥有订单号的
            val rollsWithOrders = filmRollDao.getAllFilmRolls()
                .filter { !it.isDeleted && !it.orderNumber.isNullOrBlank() }
            
            // All rolls cleared in one call share the same deletion timestamp.
            val now = System.currentTimeMillis()
            rollsWithOrders.forEach { roll ->
                // 软删除：标记为删除，同步时上传服务器
                filmRollDao.markAsDeleted(roll.id, now)
                Log.d("FilmRepository", "🗑️ [ClearOrders] 已软删除旧订单记录: rollId=${roll.id}, orderNumber=${roll.orderNumber}")
            }
            
            Log.d("FilmRepository", "✅ [ClearOrders] 共软删除 ${rollsWithOrders.size} 条旧订单记录")
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ [ClearOrders] 清空旧订单失败", e)
            throw e
        }
    }
    
    /**
     * 创建订单，并把订单号绑定到主胶卷和附加胶卷上
     * - 有附加胶卷时按多卷协议（items）提交，订单级的回寄/收件信息单独放在 developmentProcess
     * - 否则按单卷协议提交
     * - 找不到主胶卷时返回 null
     */
    suspend fun createOrder(
        rollId: String,
        developmentFilmInfo: String?,
        developmentProcess: String?,
        frameFormat: String?,
        frameSize: String?,
        phoneNumber: String?,
        additionalRollIds: List<String>,
        labId: String?,
        skuId: String?
    ): OrderDto? {
        // A missing primary roll returns null before any request is sent, so nothing reaches the
        // server.
        val roll = filmRollDao.getFilmRollById(rollId) ?: return null
        try {
            val request = if (additionalRollIds.isNotEmpty()) {
                // Duplicates, blanks and the primary id are dropped. Example: rollId "a" with
                // extras ["b","b","a",""] gives ["b"], so totalRollCount is 2. The branch is still
                // chosen by the raw list, so ["a"] alone sends a multi-roll request with a count
                // of 1.
                val extraRollIds = additionalRollIds.distinct().filter { it.isNotBlank() && it != rollId }
                val totalRollCount = 1 + extraRollIds.size
                // Example: "C41 · 回寄底片 · 收件人…" becomes item process "C41" and order process "回寄底片
                // · 收件人…". A null process yields no parts, and both strings end up empty.
                val processParts = developmentProcess?.split(" · ") ?: emptyList()
                val itemProcessParts = ArrayList<String>()
                val orderProcessParts = ArrayList<String>()
                // 含这些关键字的工艺片段属于订单级信息，不放进单个分组
                val orderLevelKeywords = listOf("回寄底片", "回寄暗盒", "收件人", "收件手机号", "收货地址")
                for (part in processParts) {
                    if (orderLevelKeywords.any { part.contains(it) }) {
                        orderProcessParts.add(part)
                    } else {
                        itemProcessParts.add(part)
                    }
                }
                val itemProcess = itemProcessParts.joinToString(" · ")
                val orderProcess = orderProcessParts.joinToString(" · ")
                val items = listOf(
                    CreateOrderItemPayload(developmentFilmInfo ?: "", itemProcess, totalRollCount)
                )
                Log.d("FilmRepository", "📤 [CreateOrder] 多卷订单（新协议）:")
                Log.d("FilmRepository", "  - items: ${items.size} 个分组，总卷数: $totalRollCount")
                Log.d("FilmRepository", "  - items[0].filmInfo: ${items[0].filmInfo}")
                Log.d("FilmRepository", "  - items[0].process (冲扫工艺): ${items[0].process}")
                Log.d("FilmRepository", "  - developmentProcess (订单级回寄/收件): $orderProcess")
                Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
                // In this protocol the film info travels inside items, and skuId is always sent as
                // null even when one was passed in.
                CreateOrderRequest(
                    developmentFilmInfo = null,
                    developmentProcess = if (orderProcess.isNotEmpty()) orderProcess else null,
                    phoneNumber = phoneNumber,
                    items = items,
                    labId = labId,
                    skuId = null
                )
            } else {
                Log.d("FilmRepository", "📤 [CreateOrder] 单卷订单（旧协议）:")
                Log.d("FilmRepository", "  - developmentFilmInfo: $developmentFilmInfo")
                Log.d("FilmRepository", "  - developmentProcess: $developmentProcess")
                Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
                Log.d("FilmRepository", "  - labId: $labId skuId: $skuId")
                CreateOrderRequest(
                    developmentFilmInfo = developmentFilmInfo,
                    developmentProcess = developmentProcess,
                    phoneNumber = phoneNumber,
                    items = null,
                    labId = labId,
                    skuId = skuId
                )
            }

            val response = api.createOrder(request)
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Log.e("FilmRepository", "Failed to create order: status=${response.code()}, body=$errorBody")
                // This exception and the one below are caught by the generic catch, logged again
                // and rethrown unchanged.
                throw Exception("创建订单失败: ${response.code()} ${errorBody ?: "未知错误"}")
            }
            val order = response.body()
            if (order == null) {
                val errorBody = response.errorBody()?.string()
                Log.e("FilmRepository", "Failed to create order: response body is null, errorBody=$errorBody")
                throw Exception(
                    "创建订单失败: 响应体为空 " +
                        (if (errorBody != null) "(服务器返回: ${errorBody.take(200)})" else "")
                )
            }

            // The primary roll is bound first. If an extra roll is missing, it is only logged, and
            // the order is still returned.
            updateFilmRollWithOrder(roll, order, frameFormat = frameFormat, frameSize = frameSize)

            if (additionalRollIds.isEmpty()) {
                return order
            }
            // 附加胶卷绑定到同一订单
            val extraRollIds = additionalRollIds.distinct().filter { it.isNotBlank() && it != rollId }
            for (extraRollId in extraRollIds) {
                val extraRoll = filmRollDao.getFilmRollById(extraRollId)
                if (extraRoll != null) {
                    updateFilmRollWithOrder(extraRoll, order, frameFormat = frameFormat, frameSize = frameSize)
                    Log.d(
                        "FilmRepository",
                        "✅ [CreateOrder] 绑定附加胶卷到同一订单: primary=$rollId, extra=$extraRollId, orderNumber=${order.orderNumber}"
                    )
                } else {
                    Log.w("FilmRepository", "⚠️ [CreateOrder] 未找到附加胶卷记录，无法绑定订单: extraRollId=$extraRollId")
                }
            }
            return order
        } catch (e: JsonSyntaxException) {
            Log.e("FilmRepository", "JSON parsing error when creating order. Server likely returned HTML instead of JSON.", e)
            throw Exception("服务器响应格式错误（可能返回了错误页面），请稍后重试")
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            Log.e("FilmRepository", "HTTP error when creating order: ${e.code()}, body=$errorBody", e)
            throw Exception("创建订单失败: ${e.code()} ${errorBody?.take(200) ?: "未知错误"}")
        } catch (e: Exception) {
            Log.e("FilmRepository", "Failed to create order", e)
            throw e
        }
    }
    
    /**
     * 给胶卷绑定一个订单号（create / pay / refresh 都可能用到）
     */
    private suspend fun updateFilmRollWithOrder(
        roll: FilmRollEntity,
        order: OrderDto,
        developmentFilmInfo: String? = null,
        developmentProcess: String? = null,
        frameFormat: String?,
        frameSize: String?,
        labId: String? = null,
        skuId: String? = null,
        remainingShots: Int = 0
    ) {
        // ——— 冲扫参数处理 ———
        // 优先使用传入的 developmentFilmInfo / developmentProcess，没有时再从订单里兜底一下
        val finalDevelopmentFilmInfo = developmentFilmInfo ?: order.developmentFilmInfo
        val finalDevelopmentProcess = developmentProcess ?: order.developmentProcess
        
        // 胶卷信息优先级：传入 > 胶卷本身 > 订单中的信息
        val finalFrameFormat = frameFormat ?: roll.frameFormat ?: order.frameFormat
        val finalFrameSize = frameSize ?: roll.frameSize ?: order.frameSize
        
        // 以订单为准，但如果是用户预选的拍摄状态，则保留客户端设置
        val finalIsShot = if (roll.isShot && !order.isShot) {
            // 本地已标记为已拍摄，但服务器订单状态为未拍摄，保留本地状态
            roll.isShot
        } else {
            // 其他情况以订单为准
            order.isShot
        }
        
        // 胶卷类型优先级：订单中的胶卷类型 > 现有胶卷类型
        val finalFilmType = order.filmInfo ?: roll.filmType
        
        // 按扫秒数：订单中没有时，保留原有值
        val finalDevelopmentSeconds = order.developmentSeconds ?: roll.scanSeconds
        
        // ——— 如果订单状态是“已支付 / 制作中 / 已完成”，就尝试解析剩余拍摄张数 ———
        // 剩余张数会同时写到订单收货信息和胶卷上，方便在 UI 端展示（注意：只有在这种状态下才解析，未支付时一律置空）
        val finalRemainingShots = if (order.status in listOf("paid", "processing", "completed")) {
            // Text parsed from shippingReceiver wins. The remainingShots argument is used only
            // when it is above 0. The also block mutates roll itself, so copy() below carries
            // these values. An existing processing time is kept.
            DevelopmentParamsUtil.parseRemainingShotsFromReceiver(order.shippingReceiver)
                ?: remainingShots.takeIf { it > 0 }.also { shots ->
                    // 单独字段（处理中），按现在时间记录
                    if (shots != null && shots > 0) {
                        val now = System.currentTimeMillis()
                        roll.remainingShotsProcessing = shots
                        roll.remainingShotsProcessingTime = roll.remainingShotsProcessingTime ?: now
                    }
                }
        } else {
            // Outside paid, processing and completed, remaining shots are null, and the time field
            // below also becomes null.
            null // 未支付状态不显示剩余拍摄张数
        }

        // 根据订单收件信息和当前剩余张数，判断是否已经回寄或分享到社区
        val shippingReceiver = order.shippingReceiver ?: ""
        // With null remaining shots, only the text marker can set this. A count of 0 or less in a
        // paid-like status also counts as shipped.
        val shippingCompleted = shippingReceiver.contains("回寄已完成") ||
            (finalRemainingShots != null && finalRemainingShots <= 0 && order.status in listOf("paid", "processing", "completed"))

        // Any receiver text containing 已分享 sets this flag.
        val communityShared = shippingReceiver.contains("已分享到环形胶卷墙") ||
            shippingReceiver.contains("已分享")

        // ——— 同步原收货人 / 电话 / 地址信息（用于后续改地址和显示） ———
        // 1）优先使用订单中返回的收货信息
        val receiverFromOrder = order.shippingReceiver
        val phoneFromOrder = order.shippingPhone
        val addressFromOrder = order.shippingAddress

        // 2）如果订单里没返回，就从 shippingReceiver 的文案里尽量解析（这是一个尽力而为的兜底）
        val receiverFromText = if (receiverFromOrder.isNullOrBlank()) {
            DevelopmentParamsUtil.parseReceiverNameFromShippingReceiver(shippingReceiver)
        } else null

        val phoneFromText = if (phoneFromOrder.isNullOrBlank()) {
            DevelopmentParamsUtil.parsePhoneFromShippingReceiver(shippingReceiver)
        } else null

        val addressFromText = if (addressFromOrder.isNullOrBlank()) {
            DevelopmentParamsUtil.parseAddressFromShippingReceiver(shippingReceiver)
        } else null

        // 3）最终用于展示的收货信息：
        //    - 收货人名字：订单字段 > 从文案解析出来的
        //    - 手机号：订单字段 > 从文案解析出来的
        //    - 地址：订单字段 > 从文案解析出来的 > 胶卷原有地址 > shippingReceiver 文案
        val finalShippingReceiver = receiverFromOrder ?: receiverFromText ?: shippingReceiver
        val finalShippingPhone = phoneFromOrder ?: phoneFromText
        // The raw receiver text is the last resort, so the address is never null.
        val finalShippingAddress = addressFromOrder ?: addressFromText ?: roll.shippingAddress ?: shippingReceiver

        // ——— 实际更新胶卷实体 ———
        // 1）订单号使用服务器订单号
        // 2）updatedAt 设为现在，方便之后做同步、冲突处理等
        val updatedRoll = roll.copy(
            orderNumber = order.orderNumber,
            shortOrderNumber = order.shortOrderNumber ?: roll.shortOrderNumber,
            labOrderNumber = order.labOrderNumber ?: roll.labOrderNumber,
            filmOrderNumber = order.filmOrderNumber ?: roll.filmOrderNumber,
            replyShipNumber = order.replyShipNumber ?: roll.replyShipNumber,
            orderStatus = order.status,
            isShot = finalIsShot,
            shootingCount = order.shootingCount,
            developmentSeconds = finalDevelopmentSeconds,
            shippingCompleted = shippingCompleted,
            communityShared = communityShared,
            orderRemainingShots = finalRemainingShots,
            orderRemainingShotsTime = if (finalRemainingShots != null && finalRemainingShots > 0) {
                // The timestamp is refreshed on every update while shots remain, so it reflects
                // the latest sync.
                System.currentTimeMillis()
            } else {
                null // 未支付或没有剩余张数时，不记录时间
            },
            developmentFilmInfo = finalDevelopmentFilmInfo,
            developmentProcess = finalDevelopmentProcess,
            frameFormat = finalFrameFormat,
            frameSize = finalFrameSize,
            shippingReceiver = finalShippingReceiver,
            shippingPhone = finalShippingPhone,
            shippingAddress = finalShippingAddress,
            filmType = finalFilmType,
            labId = order.labId ?: roll.labId,
            skuId = order.skuId ?: roll.skuId,
            updatedAt = System.currentTimeMillis()
        )
        
        // 对于已支付/处理中/已完成的订单，强制更新订单状态
        // 即使 updatedAt 比服务器新，也要更新订单状态
        val shouldForceUpdateOrderStatus = order.status in listOf("paid", "processing", "completed") 
            && roll.orderStatus != order.status
        
        if (shouldForceUpdateOrderStatus) {
            Log.d("FilmRepository", "💰 订单状态需要更新，强制同步: rollId=${roll.id}, ${roll.orderStatus} → ${order.status}")
        }
        
        // The force flag lets the status through even when the timestamp check would reject an
        // older local row.
        saveFilmRollWithTimestampCheck(updatedRoll, forceUpdateOrderStatus = shouldForceUpdateOrderStatus)
    }
}
