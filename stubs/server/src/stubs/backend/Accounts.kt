/*
 * Part of the backend stand-in (see BackendServer): device sessions, SMS sign-in, user tokens, the
 * devices of an account, Pro status, and payment orders, which stay unpaid until a test calls
 * BackendServer.markPaid.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import java.util.Base64
import okhttp3.mockwebserver.MockResponse

internal class Accounts(private val s: BackendServer) : BackendServer.Handler {
    class User(val id: String, val phone: String, val createdAt: Instant) {
        var proUntil: Instant? = null
        var proProductId: String? = null
        /** Cloud storage tier bought, and until when. */
        var tierProductId: String? = null
        var tierUntil: Instant? = null
        var pendingTierProductId: String? = null
        val devices = linkedMapOf<String, JsonObject>()
    }

    class Session(val user: User, val deviceUuid: String?, var expiresAt: Instant)

    class Payment(val orderNo: String, val user: User, val product: JsonObject, val createdAt: Instant, val devOrderSecret: String?) {
        var status = "PENDING"
        var paidAt: Instant? = null
        var tradeNo: String? = null
    }

    val smsCodes = mutableMapOf<String, String>()
    private val users = linkedMapOf<String, User>()
    private val deviceTokens = mutableMapOf<String, String>()
    private val deviceUsers = mutableMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, Session>()
    private val refreshTokens = mutableMapOf<String, Session>()
    private val revokedRefresh = mutableSetOf<String>()
    private val payments = linkedMapOf<String, Payment>()
    private val coverTrials = mutableMapOf<String, Instant>()

    /** Pro products and their term in days. */
    val proProducts = listOf(
        product("selrotec.pro.month", "Pro 月度会员", 1200, "pro", 30),
        product("selrotec.pro.year", "Pro 年度会员", 9800, "pro", 365),
    )

    private fun product(id: String, name: String, cents: Int, plan: String, days: Int) =
        s.obj("productId" to id, "name" to name, "priceCents" to cents, "plan" to plan, "days" to days, "showOnPaywall" to true)

    fun deviceOf(token: String?): String? = token?.let { deviceTokens[it] }

    /** The signed-in user: the user access token header, a user bearer token, or the account a device session is linked to. */
    fun userOf(r: BackendServer.Req): User? {
        val now = Instant.now()
        for (t in listOfNotNull(r.header("X-Selrotec-User-Access-Token"), r.bearer())) {
            accessTokens[t]?.takeIf { it.expiresAt.isAfter(now) }?.let { return it.user }
        }
        return r.bearer()?.let { deviceUsers[it] }
    }

    fun isPro(u: User) = u.proUntil?.isAfter(Instant.now()) == true

    override fun handle(r: BackendServer.Req): MockResponse? = with(s) {
        r.match("POST", "device/bootstrap")?.let {
            val deviceId = r.json.str("debugDeviceId") ?: return error(400, "BAD_REQUEST", "缺少 debugDeviceId")
            val t = "dev_" + token()
            deviceTokens[t] = deviceId
            return ok(obj("token" to t, "expiresAt" to now().plus(Duration.ofDays(30)).toString()))
        }
        r.match("POST", "auth/sms/send")?.let {
            val phone = r.json.str("phone")
            if (phone == null || !phone.matches(Regex("\\+?\\d{6,15}"))) return error(400, "INVALID_PHONE", "手机号格式不正确")
            smsCodes[phone] = digits(6)
            return ok(obj("success" to true, "message" to "验证码已发送"))
        }
        r.match("POST", "auth/login/sms")?.let {
            val phone = r.json.str("phone")
            val code = r.json.str("code")
            if (phone == null || code == null || smsCodes[phone] != code) return error(400, "INVALID_CODE", "验证码错误或已过期")
            smsCodes.remove(phone)
            val user = users.values.firstOrNull { it.phone == phone } ?: User("u_" + (users.size + 1), phone, now()).also { users[it.id] = it }
            r.json.str("deviceUuid")?.let { addDevice(user, it, r.json) }
            return ok(issueTokens(user, r.json.str("deviceUuid")))
        }
        r.match("POST", "auth/token/refresh")?.let {
            val rt = r.json.str("refreshToken") ?: return error(400, "BAD_REQUEST", "缺少 refreshToken")
            if (rt in revokedRefresh) return error(401, "REFRESH_REVOKED", "账号已在其他设备登录或已退出")
            val session = refreshTokens.remove(rt) ?: return error(401, "INVALID_TOKEN", "登录已失效")
            revokedRefresh += rt
            return ok(issueTokens(session.user, session.deviceUuid))
        }
        r.match("POST", "auth/logout")?.let {
            r.json.str("refreshToken")?.let { rt ->
                refreshTokens.remove(rt)?.let { session -> accessTokens.values.removeAll { it === session } }
                revokedRefresh += rt
            }
            return ok(obj("success" to true))
        }
        r.match("POST", "auth/android-user/register")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            val uuid = r.json.str("deviceUuid") ?: return error(400, "BAD_REQUEST", "缺少 deviceUuid")
            addDevice(user, uuid, r.json)
            r.json.str("deviceSessionToken")?.takeIf { it in deviceTokens }?.let { deviceUsers[it] = user }
            return ok(obj("success" to true))
        }
        r.match("POST", "auth/link-device-session")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            val t = r.json.str("deviceSessionToken")?.takeIf { it in deviceTokens } ?: return error(404, "NOT_FOUND", "设备会话不存在")
            deviceUsers[t] = user
            return ok(obj("success" to true))
        }
        r.match("GET", "auth/devices")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            val list = JsonArray()
            user.devices.values.forEachIndexed { i, d ->
                list.add(d.deepCopy().apply { addProperty("proAllowed", isPro(user) && i < MAX_PRO_DEVICES) })
            }
            return ok(obj("maxProDevices" to MAX_PRO_DEVICES, "devices" to list))
        }
        r.match("GET", "subscription/status")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            val pro = isPro(user)
            val allowed = pro && deviceAllowed(user, r.header("X-Device-Uuid"))
            return ok(obj(
                "isPro" to allowed, "plan" to (if (pro) "pro" else "free"), "expireTime" to user.proUntil?.toString(),
                "entitlementToken" to (if (allowed) entitlement(user) else null), "serverTime" to System.currentTimeMillis(),
                "accountIsPro" to pro, "deviceAllowed" to allowed, "effectiveIsPro" to allowed,
                "sourceProductId" to user.proProductId, "currentPlan" to (if (pro) "pro" else "free"),
            ))
        }
        r.match("POST", "subscription/refresh-token")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            if (!isPro(user) || !deviceAllowed(user, r.header("X-Device-Uuid"))) return error(403, "NO_ACTIVE_SUBSCRIPTION", "没有有效的订阅")
            return ok(obj("entitlementToken" to entitlement(user), "plan" to "pro", "expireTime" to user.proUntil.toString(), "serverTime" to System.currentTimeMillis()))
        }
        r.match("GET", "payment/products")?.let { return ok(JsonArray().apply { proProducts.forEach { add(it) } }) }
        r.match("GET", "payment/pro-product-ids")?.let {
            return ok(obj("proProductIds" to proProducts.map { it.str("productId") }))
        }
        r.match("GET", "payment/offers")?.let {
            val p = findProduct(r.q("productId")) ?: return error(404, "PRODUCT_NOT_FOUND", "商品不存在")
            return ok(obj("productId" to p.str("productId"), "basePriceCents" to p.get("priceCents").asInt, "offers" to JsonArray()))
        }
        r.match("POST", "payment/create")?.let { return createPayment(r) }
        r.match("GET", "payment/order/{no}")?.let { (no) ->
            val p = ownPayment(r, no) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            return ok(paymentJson(p))
        }
        r.match("POST", "payment/order/{no}/sync")?.let { (no) ->
            val p = ownPayment(r, no) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            expire(p)
            return ok(paymentJson(p))
        }
        r.match("POST", "payment/order/{no}/cancel")?.let { (no) ->
            val p = ownPayment(r, no) ?: return error(404, "ORDER_NOT_FOUND", "订单不存在")
            if (p.status != "PENDING") return error(409, "ORDER_NOT_PENDING", "订单不是待支付状态")
            p.status = "CANCELLED"
            p.devOrderSecret?.let { orders.cancelUnpaid(it) }
            return ok(obj("success" to true, "message" to "订单已取消"))
        }
        r.match("GET", "payment/orders")?.let {
            val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
            val page = r.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            val mine = payments.values.filter { it.user == user }.onEach { expire(it) }.reversed()
            val rows = JsonArray()
            mine.drop((page - 1) * limit).take(limit).forEach { p ->
                val cents = p.product.get("priceCents").asInt
                rows.add(obj("id" to p.orderNo, "orderNo" to p.orderNo, "productId" to p.product.str("productId"),
                    "productName" to p.product.str("name"), "amount" to cents, "status" to p.status, "amountYuan" to yuan(cents),
                    "expireAt" to p.createdAt.plus(PAY_WINDOW).toString(), "createdAt" to p.createdAt.toString()))
            }
            return ok(obj("data" to rows, "pagination" to obj("page" to page, "limit" to limit, "total" to mine.size,
                "totalPages" to (mine.size + limit - 1) / limit)))
        }
        r.match("GET", "ios/camera-cover-trial")?.let {
            val key = coverTrialKey(r) ?: return error(401, "INVALID_TOKEN", "设备会话无效")
            return ok(coverTrialJson(coverTrials[key]))
        }
        r.match("POST", "ios/camera-cover-trial/start")?.let {
            val key = coverTrialKey(r) ?: return error(401, "INVALID_TOKEN", "设备会话无效")
            return ok(coverTrialJson(coverTrials.getOrPut(key) { now() }))
        }
        null
    }

    private fun coverTrialKey(r: BackendServer.Req): String? = userOf(r)?.id ?: deviceOf(r.bearer())

    private fun coverTrialJson(startedAt: Instant?) = s.obj(
        "started" to (startedAt != null), "startedAt" to startedAt?.toString(),
        "expiresAt" to startedAt?.plus(Duration.ofDays(7))?.toString(),
        "active" to (startedAt != null && startedAt.plus(Duration.ofDays(7)).isAfter(Instant.now())),
    )

    private fun addDevice(user: User, uuid: String, body: JsonObject) = with(s) {
        val d = user.devices.getOrPut(uuid) { obj("id" to "d_" + token(4), "deviceUuid" to uuid) }
        body.str("deviceModel")?.let { d.addProperty("deviceModel", it) }
        body.str("osVersion")?.let { d.addProperty("osVersion", it) }
        d.addProperty("lastActiveAt", now().toString())
    }

    /** Pro counts on the first [MAX_PRO_DEVICES] devices of the account; a request naming no device is not refused. */
    private fun deviceAllowed(user: User, uuid: String?): Boolean =
        uuid == null || user.devices.keys.indexOf(uuid).let { it in 0 until MAX_PRO_DEVICES }

    private fun issueTokens(user: User, deviceUuid: String?): JsonObject = with(s) {
        val session = Session(user, deviceUuid, now().plus(s.accessTtl))
        val access = jwt(user.id, session.expiresAt)
        val refresh = "rt_" + token()
        accessTokens[access] = session
        refreshTokens[refresh] = session
        obj("accessToken" to access, "refreshToken" to refresh, "user" to obj(
            "id" to user.id, "phone" to user.phone, "nickname" to "用户" + user.phone.takeLast(4),
            "isGuest" to false, "createdAt" to user.createdAt.toString()))
    }

    /** An unsigned token in JWT form: the app reads its `exp` to decide when to refresh. */
    private fun jwt(subject: String, expiresAt: Instant): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(s.obj("sub" to subject, "exp" to expiresAt.epochSecond, "jti" to s.token(8)).toString().toByteArray())
        return "$head.$body.${s.token(8)}"
    }

    private fun entitlement(user: User) = "ent_" + user.id + "_" + user.proUntil!!.epochSecond

    private fun findProduct(id: String?): JsonObject? =
        (proProducts + s.sync.storageProducts).firstOrNull { it.str("productId") == id }

    private fun ownPayment(r: BackendServer.Req, no: String): Payment? =
        payments[no]?.takeIf { it.user == userOf(r) }

    /** An unpaid order lapses once its payment window is over. */
    private fun expire(p: Payment) {
        if (p.status == "PENDING" && p.createdAt.plus(PAY_WINDOW).isBefore(Instant.now())) p.status = "EXPIRED"
    }

    private fun createPayment(r: BackendServer.Req): MockResponse = with(s) {
        val user = userOf(r) ?: return error(401, "INVALID_TOKEN", "请先登录")
        val productId = r.json.str("productId")
        val isDevelopment = r.json.str("labId") != null && r.json.get("items")?.isJsonArray == true
        // A development order is priced from its lab's SKUs below.
        val product = findProduct(productId) ?: obj("productId" to productId, "name" to "冲扫订单", "priceCents" to 0).takeIf { isDevelopment }
            ?: return error(404, "PRODUCT_NOT_FOUND", "商品不存在")
        val storage = sync.storageProducts.contains(product)
        payments.values.onEach { expire(it) }.firstOrNull {
            it.user == user && it.status == "PENDING" && it.devOrderSecret == null && sync.storageProducts.contains(it.product) == storage && !isDevelopment
        }?.let { pending ->
            return error(409, if (storage) "STORAGE_ORDER_PENDING" else "SUBSCRIPTION_ORDER_PENDING", "已有待支付订单",
                obj("pendingOrder" to obj("orderNo" to pending.orderNo, "amount" to yuan(pending.product.get("priceCents").asInt),
                    "expireAt" to pending.createdAt.plus(PAY_WINDOW).toString())))
        }
        var devSecret: String? = null
        if (isDevelopment) {
            val order = orders.createFromPayment(r.json, user) ?: return error(400, "INVALID_ORDER", "实验室或商品无效")
            devSecret = order.secret
            product.addProperty("priceCents", order.amountCents)
        }
        val p = Payment("P" + System.currentTimeMillis() + digits(4), user, product, now(), devSecret)
        payments[p.orderNo] = p
        return ok(paymentJson(p))
    }

    private fun paymentJson(p: Payment): JsonObject = with(s) {
        val cents = p.product.get("priceCents").asInt
        val dev = p.devOrderSecret?.let { orders.find(it) }
        obj("orderNo" to p.orderNo, "productId" to p.product.str("productId"), "productName" to p.product.str("name"),
            "amount" to yuan(cents), "status" to p.status, "paidAt" to p.paidAt?.toString(), "tradeNo" to p.tradeNo,
            // The order string the Alipay SDK is handed; no payment happens in this stand-in.
            "alipayOrderStr" to (if (p.status == "PENDING") "app_id=stub&out_trade_no=${p.orderNo}&total_amount=${yuan(cents)}" else null),
            "mock" to false, "sandbox" to true, "developmentOrderNumber" to dev?.orderNumber, "developmentOrderSecret" to dev?.secret,
            "createdAt" to p.createdAt.toString(), "expireAt" to p.createdAt.plus(PAY_WINDOW).toString())
    }

    fun markPaid(orderNo: String) {
        val p = payments[orderNo] ?: throw IllegalArgumentException("no payment order $orderNo")
        check(p.status == "PENDING") { "order $orderNo is ${p.status}" }
        p.status = "PAID"
        p.paidAt = s.now()
        p.tradeNo = "T" + orderNo
        val days = p.product.get("days")?.asLong ?: p.product.get("validityDays")?.asLong ?: 0L
        val id = p.product.str("productId")
        when {
            p.devOrderSecret != null -> s.orders.paid(p.devOrderSecret)
            s.sync.storageProducts.contains(p.product) -> {
                p.user.tierProductId = id
                p.user.tierUntil = p.paidAt!!.plus(Duration.ofDays(days))
                p.user.pendingTierProductId = null
            }
            else -> {
                val from = p.user.proUntil?.takeIf { it.isAfter(p.paidAt) } ?: p.paidAt!!
                p.user.proUntil = from.plus(Duration.ofDays(days))
                p.user.proProductId = id
            }
        }
    }

    private fun yuan(cents: Int) = "%d.%02d".format(cents / 100, cents % 100)

    companion object {
        const val MAX_PRO_DEVICES = 2
        val PAY_WINDOW: Duration = Duration.ofMinutes(30)
    }
}
