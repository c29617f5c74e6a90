/*
 * Part of the backend stand-in (see BackendServer): development orders placed with a lab, their
 * rolls (one secret key and uuid per roll slot), bindings of the app's rolls to those slots,
 * tracking numbers, and the lab's side (BackendServer.labUpdate) moving an order on and returning
 * scans. An order that costs money waits as PENDING_PAYMENT until its payment order is paid.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

internal class Orders(private val s: BackendServer) : BackendServer.Handler {
    class Item(val id: String, val filmInfo: String?, val process: String?, val rollCount: Int, val skuId: String?,
               val filmModelId: String?, val priceCents: Int?) {
        val secretKeys = mutableListOf<String>()
        val rollUuids = mutableListOf<String>()
    }

    class Binding(val id: String, val clientRollId: String, val item: Item, val slot: Int) {
        var version = 1
        var updatedAt: Instant = Instant.now()
    }

    class Order(val id: String, val secret: String, val orderNumber: String, val userId: String?, val labId: String,
                      val createdAt: Instant) {
        val orderUuid: String = UUID.randomUUID().toString()
        var rawStatus = "PLACED"
        var filmInfo: String? = null
        var process: String? = null
        var phone: String? = null
        var items = listOf<Item>()
        var trackingNumber: String? = null
        var returnTrackingNumber: String? = null
        val returnPhotos = mutableListOf<String>()
        val returnPhotoNames = mutableListOf<String>()
        val amountCents: Int get() = items.sumOf { (it.priceCents ?: 0) * it.rollCount }
        val pushTokens = mutableSetOf<String>()
    }

    private val all = linkedMapOf<String, Order>()
    private val bindings = mutableListOf<Binding>()

    /** The order a key names: its secret, number, uuid, or the secret key of one of its rolls. */
    fun find(key: String): Order? = key.trim().let { k ->
        all.values.firstOrNull { o ->
            o.secret.equals(k, true) || o.orderNumber.equals(k, true) || o.orderUuid == k || o.items.any { k in it.secretKeys }
        }
    }

    override fun handle(r: BackendServer.Req): MockResponse? = with(s) {
        if (r.seg.firstOrNull() != "orders") return null
        r.match("POST", "orders/create")?.let {
            val order = create(r.json, accounts.userOf(r)) ?: return error(400, "INVALID_ORDER", "实验室不存在或不接单")
            return ok(orderJson(order))
        }
        r.match("GET", "orders/my-orders")?.let {
            val user = accounts.userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            return ok(JsonArray().apply { all.values.filter { it.userId == user.id }.reversed().forEach { add(orderJson(it, mine = true)) } })
        }
        r.match("GET", "orders/batch")?.let {
            val out = JsonObject()
            r.q("secrets")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { k -> find(k)?.let { out.add(k, orderJson(it)) } }
            return ok(out)
        }
        r.match("POST", "orders/rolls/batch")?.let {
            val order = r.json.str("orderUuid")?.let { find(it) }
            val out = JsonObject()
            if (order != null) for (e in r.json.getAsJsonArray("rollUuids") ?: JsonArray()) {
                val ru = e.asString
                slotOf(order, ru)?.let { (item, slot) ->
                    out.add(ru, obj("orderUuid" to order.orderUuid, "rollUuid" to ru, "roll" to rollJson(order, item, slot)))
                }
            }
            return ok(obj("data" to out))
        }
        r.match("GET", "orders/{orderUuid}/rolls/{rollUuid}")?.let { (ou, ru) ->
            val order = all.values.firstOrNull { it.orderUuid == ou } ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            val (item, slot) = slotOf(order, ru) ?: return error(404, "ROLL_NOT_FOUND", "订单中没有这卷")
            return ok(obj("orderUuid" to ou, "rollUuid" to ru, "roll" to rollJson(order, item, slot)))
        }
        r.match("POST", "orders/bind-roll-canonical")?.let { return bind(r) }
        r.match("GET", "orders/bind-roll-canonical/batch")?.let {
            val out = JsonObject()
            r.q("rollIds")?.split(',')?.map { it.trim() }?.forEach { id ->
                bindings.lastOrNull { it.clientRollId == id }?.let { b ->
                    val order = all.values.first { b.item in it.items }
                    out.add(id, obj("binding" to bindingJson(order, b), "roll" to rollJson(order, b.item, b.slot)))
                }
            }
            return ok(obj("data" to out))
        }
        r.match("POST", "orders/register-push")?.let {
            val order = r.json.str("orderSecret")?.let { find(it) } ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            r.json.str("deviceToken")?.let { order.pushTokens += it }
            return ok(obj("success" to true))
        }
        r.match("GET", "orders/verify-binding/{secret}")?.let { (k) ->
            val order = find(k) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            if (order.rawStatus in CLOSED) return error(409, "ORDER_CLOSED", "订单已取消，无法绑定")
            return ok(orderJson(order))
        }
        r.match("GET", "orders/{secret}")?.let { (k) ->
            return ok(orderJson(find(k) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")))
        }
        r.match("PATCH", "orders/{secret}/update")?.let { (k) ->
            val order = find(k) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            if (order.rawStatus !in EDITABLE) return error(409, "ORDER_LOCKED", "订单已在处理中，不能修改")
            if (!fill(order, r.json)) return error(400, "INVALID_ORDER", "商品无效")
            return ok(orderJson(order))
        }
        r.match("POST", "orders/{secret}/cancel")?.let { (k) ->
            val order = find(k) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            if (order.rawStatus !in EDITABLE) return error(409, "ORDER_LOCKED", "订单已在处理中，不能取消")
            order.rawStatus = "CANCELLED"
            return ok(orderJson(order))
        }
        r.match("POST", "orders/{secret}/tracking")?.let { (k) ->
            val order = find(k) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            val no = r.json.str("trackingNumber") ?: return error(400, "BAD_REQUEST", "缺少物流单号")
            if (order.rawStatus == "PENDING_PAYMENT" || order.rawStatus in CLOSED) return error(409, "ORDER_NOT_PLACED", "订单未支付或已关闭")
            order.trackingNumber = no
            if (order.rawStatus == "PLACED" || order.rawStatus == "CONFIRMED") order.rawStatus = "SHIPPED"
            return ok(orderJson(order))
        }
        null
    }

    private fun create(body: JsonObject, user: Accounts.User?): Order? {
        val lab = body.str("labId")?.let { s.catalog.lab(it) }?.takeIf { it.get("acceptsBackendOrders")?.asBoolean == true } ?: return null
        val order = Order("o_" + (all.size + 1), s.token(4).uppercase(), "FR" + s.digits(8), user?.id, lab.str("id")!!, s.now())
        if (!fill(order, body)) return null
        order.rawStatus = if (order.amountCents > 0) "PENDING_PAYMENT" else "PLACED"
        all[order.id] = order
        return order
    }

    fun createFromPayment(body: JsonObject, user: Accounts.User): Order? = create(body, user)

    /** Sets the order's lines from [body]: `items` (itemName or filmInfo, description or process), or one line of the order's own film info. */
    private fun fill(order: Order, body: JsonObject): Boolean {
        val lab = s.catalog.lab(order.labId)!!
        val lines = body.getAsJsonArray("items")?.map { it.asJsonObject }
            ?: listOf(s.obj("itemName" to body.str("developmentFilmInfo"), "rollCount" to 1, "spuSkuId" to body.str("skuId")))
        val items = lines.mapIndexed { i, l ->
            val sku = l.str("spuSkuId") ?: l.str("skuId")
            val price = sku?.let { s.catalog.skuPrice(lab, it) ?: return false }
            Item("${order.id}_l${i + 1}", l.str("itemName") ?: l.str("filmInfo"), l.str("description") ?: l.str("process"),
                (l.get("rollCount")?.asInt ?: 1).coerceAtLeast(1), sku, l.str("modelId") ?: l.str("filmModelId"), price)
        }
        // Roll slots keep their secret keys and uuids when the order is edited.
        for ((i, item) in items.withIndex()) repeat(item.rollCount) { slot ->
            val old = order.items.getOrNull(i)
            item.secretKeys += old?.secretKeys?.getOrNull(slot) ?: s.token(4).uppercase()
            item.rollUuids += old?.rollUuids?.getOrNull(slot) ?: UUID.randomUUID().toString()
        }
        order.items = items
        order.filmInfo = body.str("developmentFilmInfo")
        order.process = body.str("developmentProcess")
        order.phone = body.str("phoneNumber")
        return true
    }

    fun paid(secret: String) {
        find(secret)?.takeIf { it.rawStatus == "PENDING_PAYMENT" }?.rawStatus = "PLACED"
    }

    fun cancelUnpaid(secret: String) {
        find(secret)?.takeIf { it.rawStatus == "PENDING_PAYMENT" }?.rawStatus = "CANCELLED"
    }

    fun labUpdate(key: String, rawStatus: String, photos: Map<String, ByteArray>) {
        val order = find(key) ?: throw IllegalArgumentException("no order $key")
        order.rawStatus = rawStatus
        for ((name, bytes) in photos) {
            val blobKey = "returns/${order.orderUuid}/$name"
            s.sync.blobs[blobKey] = CloudSync.Blob(bytes, if (name.endsWith(".png")) "image/png" else "image/jpeg", null)
            order.returnPhotos += s.origin + "api/oss/" + blobKey
            order.returnPhotoNames += name
        }
    }

    private fun slotOf(order: Order, rollUuid: String): Pair<Item, Int>? =
        order.items.firstNotNullOfOrNull { item -> item.rollUuids.indexOf(rollUuid).takeIf { it >= 0 }?.let { item to it } }

    private fun bind(r: BackendServer.Req): MockResponse = with(s) {
        val b = r.json
        val key = b.str("secret") ?: b.str("orderRoute") ?: return error(400, "BAD_REQUEST", "缺少订单密钥")
        val clientRollId = b.str("rollUuid") ?: b.str("rollId") ?: return error(400, "BAD_REQUEST", "缺少胶卷")
        val order = find(key) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
        if (order.rawStatus in CLOSED) return error(409, "ORDER_CLOSED", "订单已关闭")
        val lineId = b.str("lineId") ?: b.str("orderItemId")
        val index = b.get("rollIndex")?.takeIf { it.isJsonPrimitive }?.asInt
        val taken = { item: Item, slot: Int -> bindings.any { it.item == item && it.slot == slot && it.clientRollId != clientRollId } }
        // The slot: the one the key itself names, else the line and index asked for, else the roll's
        // earlier binding, else the first free slot.
        val slot: Pair<Item, Int>? = order.items.firstNotNullOfOrNull { i -> i.secretKeys.indexOf(key).takeIf { it >= 0 }?.let { i to it } }
            ?: order.items.firstOrNull { it.id == lineId }?.let { i -> index?.takeIf { it in 0 until i.rollCount }?.let { i to it } }
            ?: bindings.lastOrNull { it.clientRollId == clientRollId && it.item in order.items }?.let { it.item to it.slot }
            ?: order.items.filter { lineId == null || it.id == lineId }.firstNotNullOfOrNull { i ->
                (0 until i.rollCount).firstOrNull { !taken(i, it) }?.let { i to it }
            }
        if (slot == null || taken(slot.first, slot.second)) return error(409, "SLOT_TAKEN", "该订单的胶卷位置已被其他胶卷绑定")
        val binding = bindings.firstOrNull { it.item == slot.first && it.slot == slot.second }?.apply { version++; updatedAt = now() }
            ?: Binding("b_" + (bindings.size + 1), clientRollId, slot.first, slot.second).also { it.updatedAt = now(); bindings += it }
        return ok(obj("ok" to true, "binding" to bindingJson(order, binding), "roll" to rollJson(order, slot.first, slot.second)))
    }

    private fun bindingJson(order: Order, b: Binding) = s.obj(
        "id" to b.id, "clientRollId" to b.clientRollId, "orderId" to order.id, "orderUuid" to order.orderUuid,
        "orderItemId" to b.item.id, "rollIndex" to b.slot, "rollUuid" to b.item.rollUuids[b.slot],
        "rollSecret" to b.item.secretKeys[b.slot], "version" to b.version, "updatedAt" to b.updatedAt.toString(),
    )

    private fun rollJson(order: Order, item: Item, slot: Int) = s.obj(
        "orderId" to order.id, "orderUuid" to order.orderUuid, "orderNumber" to order.orderNumber, "orderSecret" to order.secret,
        "orderItemId" to item.id, "rollIndex" to slot, "rollUuid" to item.rollUuids[slot], "rollSecret" to item.secretKeys[slot],
        "status" to label(order.rawStatus), "rawStatus" to order.rawStatus,
        "paymentStatus" to if (order.rawStatus == "PENDING_PAYMENT") "UNPAID" else "PAID",
        "trackingNumber" to order.trackingNumber, "returnPhotos" to order.returnPhotos, "returnPhotoOriginalUrls" to order.returnPhotos,
        "returnPhotoNames" to order.returnPhotoNames,
    )

    private fun orderJson(o: Order, mine: Boolean = false): JsonObject = s.obj(
        "id" to o.id, "orderUuid" to o.orderUuid, "orderNumber" to o.orderNumber, "secret" to o.secret,
        "status" to label(o.rawStatus), "rawStatus" to o.rawStatus, "trackingNumber" to o.trackingNumber,
        "returnTrackingNumber" to o.returnTrackingNumber, "returnShipped" to (o.returnTrackingNumber != null),
        "returnPhotos" to o.returnPhotos, "amountCents" to o.amountCents, "developmentProcess" to o.process,
        "items" to JsonArray().apply {
            o.items.forEach { i ->
                add(s.obj("id" to i.id, "filmInfo" to i.filmInfo, "filmModelId" to i.filmModelId, "process" to i.process,
                    "rollCount" to i.rollCount, "skuId" to i.skuId, "priceCents" to i.priceCents, "secretKeys" to i.secretKeys,
                    "rollUuids" to i.rollUuids, "returnPhotos" to o.returnPhotos))
            }
        },
    ).apply {
        if (mine) {
            addProperty("labId", o.labId)
            addProperty("createdAt", o.createdAt.toString())
            o.filmInfo?.let { addProperty("developmentFilmInfo", it) }
            add("returnPhotoNames", s.gson.toJsonTree(o.returnPhotoNames))
        }
    }

    companion object {
        val EDITABLE = setOf("PENDING_PAYMENT", "PLACED", "CONFIRMED")
        val CLOSED = setOf("CANCELLED", "VOIDED")
        /** An order's status is sent as its label (the app maps labels back to keys); its key is rawStatus. */
        private val LABELS = mapOf("PENDING_PAYMENT" to "待支付", "PLACED" to "已下单", "CONFIRMED" to "已确认", "SHIPPED" to "已寄卷",
            "DEVELOPING" to "冲洗中", "SCANNING" to "扫描中", "RETURNED" to "已返图", "RECEIVED" to "已签收", "CANCELLED" to "已作废", "VOIDED" to "已作废")
        fun label(rawStatus: String) = LABELS[rawStatus] ?: rawStatus
    }
}
