/*
 * Part of the backend stand-in (see BackendServer): the cloud sync of film rolls, photo uploads to
 * signed URLs on this same server (api/oss/<key>), download URLs, preview thumbnails, the quota and
 * the cloud storage tiers, which only a paid order (BackendServer.markPaid) raises; and each user's
 * two whole documents, the home cameras and the favourite films.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

internal class CloudSync(private val s: BackendServer) : BackendServer.Handler {
    class Blob(val bytes: ByteArray, val contentType: String, val ownerId: String?)

    /** A synced roll: the fields the client pushed plus the server's own bookkeeping. */
    class Roll(val id: String, val userId: String, val createdAt: Instant) {
        var data = JsonObject()
        var version = 0
        var updatedAt: Instant = createdAt
        var deletedAt: Instant? = null
    }

    /** A photo whose upload was confirmed; it counts against the quota. */
    class StoredPhoto(val photoId: String, val userId: String, val cloudKey: String, val size: Long) {
        var thumbCloudKey: String? = null
    }

    val blobs = mutableMapOf<String, Blob>()
    /** Signature to (key, may write, expiry). */
    private val signatures = mutableMapOf<String, Triple<String, Boolean, Instant>>()
    private val rolls = linkedMapOf<String, Roll>()
    private val photos = mutableMapOf<String, StoredPhoto>()
    /** "<user id>/<document>" to its payload and when it was stored. */
    private val documents = mutableMapOf<String, Pair<JsonObject, Instant>>()

    val storageProducts = listOf(
        tier("selrotec.cloud.50g", "50 GB", 600, 50, 1),
        tier("selrotec.cloud.200g", "200 GB", 1800, 200, 2),
        tier("selrotec.cloud.1t", "1 TB", 6800, 1024, 3),
    )

    private fun tier(id: String, label: String, cents: Int, gb: Long, order: Int) = s.obj(
        "productId" to id, "label" to label, "name" to "云存储 $label", "priceCents" to cents, "bytes" to (gb shl 30),
        "validityDays" to 365, "tierOrder" to order,
    )

    override fun handle(r: BackendServer.Req): MockResponse? = with(s) {
        if (r.seg.firstOrNull() == "oss" && r.seg.size > 1) return blob(r, r.seg.drop(1).joinToString("/"))
        if (r.seg.firstOrNull() != "sync") return null
        val user = accounts.userOf(r) ?: return error(401, "INVALID_TOKEN", "未登录")
        r.match("GET", "sync/quota")?.let {
            val q = quota(user)
            q.addProperty("plan", if (currentTier(user) != null) "storage" else "free")
            q.addProperty("addonBytes", 0)
            q.addProperty("grantedBytes", freeQuotaBytes)
            q.addProperty("canIndexSync", true)
            q.add("expiringSoonAddons", JsonArray())
            return ok(q)
        }
        r.match("GET", "sync/cloud-storage/catalog")?.let { return ok(JsonArray().apply { storageProducts.forEach { add(it) } }) }
        r.match("GET", "sync/cloud-storage/upgrade-price")?.let {
            val target = storageProducts.firstOrNull { it.str("productId") == r.q("targetProductId") }
                ?: return error(404, "PRODUCT_NOT_FOUND", "商品不存在")
            val current = currentTier(user)
            val cmp = (target.get("tierOrder").asInt).compareTo(current?.get("tierOrder")?.asInt ?: 0)
            val full = target.get("priceCents").asInt
            // An upgrade is charged the new price less what is left of the current term.
            val credit = current?.let { c ->
                val left = Duration.between(Instant.now(), user.tierUntil).toDays().coerceAtLeast(0)
                (c.get("priceCents").asInt * left / 365).toInt()
            } ?: 0
            return ok(obj("targetProductId" to target.str("productId"), "targetLabel" to target.str("label"),
                "targetBytes" to target.get("bytes").asLong, "fullPriceCents" to full, "basePriceCents" to full,
                "upgradePriceCents" to (if (cmp > 0) (full - credit).coerceAtLeast(0) else 0),
                "isUpgrade" to (cmp > 0), "isDowngrade" to (cmp < 0), "isSameTier" to (cmp == 0),
                "currentTierProductId" to current?.str("productId"), "currentTierExpiresAt" to user.tierUntil?.toString(),
                "availableOffers" to JsonArray()))
        }
        r.match("POST", "sync/cloud-storage/schedule-downgrade")?.let {
            val target = storageProducts.firstOrNull { it.str("productId") == r.json.str("targetProductId") }
            val current = currentTier(user)
            if (target == null || current == null || target.get("tierOrder").asInt >= current.get("tierOrder").asInt) {
                return respond(400, obj("success" to false))
            }
            user.pendingTierProductId = target.str("productId")
            return ok(obj("success" to true, "pendingTierProductId" to user.pendingTierProductId,
                "pendingTierLabel" to target.str("label"), "effectiveAfter" to user.tierUntil.toString()))
        }
        r.match("POST", "sync/photo/upload-url")?.let { return uploadUrls(r, user) }
        r.match("POST", "sync/photo/upload-confirm")?.let {
            var confirmed = 0
            var rolledBack = 0
            for (e in r.json.getAsJsonArray("confirmed") ?: JsonArray()) {
                val c = e.asJsonObject
                val key = c.str("cloudKey")
                val photoId = c.str("photoId")
                val blob = key?.let { blobs[it] }
                if (photoId == null || blob == null || blob.ownerId != user.id) { rolledBack++; continue }
                photos[photoId] = StoredPhoto(photoId, user.id, key, blob.bytes.size.toLong()).apply {
                    thumbCloudKey = c.str("thumbCloudKey")?.takeIf { blobs.containsKey(it) }
                }
                confirmed++
            }
            return ok(obj("status" to "ok", "confirmed" to confirmed, "rolledBack" to rolledBack, "quota" to quota(user)))
        }
        r.match("POST", "sync/photo/download-url")?.let {
            val list = JsonArray()
            for (e in r.json.getAsJsonArray("cloudKeys") ?: JsonArray()) {
                val key = e.asString
                val photo = photos.values.firstOrNull { it.cloudKey == key && it.userId == user.id }
                val blob = blobs[key]?.takeIf { it.ownerId == user.id }
                list.add(obj("cloudKey" to key, "photoId" to (photo?.photoId ?: r.json.str("photoId")),
                    "url" to blob?.let { sign(key, false) }, "thumbCloudKey" to photo?.thumbCloudKey,
                    "needsThumbBackfill" to (photo != null && photo.thumbCloudKey == null),
                    "reason" to (if (blob == null) "NOT_FOUND" else null), "contentType" to blob?.contentType, "expiresIn" to 3600))
            }
            return ok(obj("downloadUrls" to list))
        }
        r.match("POST", "sync/photo/thumb-upload-url")?.let {
            val photo = photos[r.json.str("photoId")]?.takeIf { it.userId == user.id && it.cloudKey == r.json.str("cloudKey") }
                ?: return error(404, "PHOTO_NOT_FOUND", "照片不存在")
            photo.thumbCloudKey?.let { return ok(obj("status" to "already_confirmed", "thumbCloudKey" to it, "thumbUploadUrl" to null)) }
            val format = if (r.json.str("thumbFormat") == "jpeg") "jpeg" else "webp"
            val key = "u/${user.id}/t/${photo.photoId}.${if (format == "jpeg") "jpg" else "webp"}"
            return ok(obj("status" to "pending", "thumbCloudKey" to key, "thumbUploadUrl" to sign(key, true),
                "thumbFormat" to format, "contentType" to "image/$format", "expiresIn" to 3600))
        }
        r.match("POST", "sync/photo/confirm-thumb")?.let {
            val photo = photos[r.json.str("photoId")]?.takeIf { it.userId == user.id } ?: return error(404, "PHOTO_NOT_FOUND", "照片不存在")
            val key = r.json.str("thumbCloudKey")?.takeIf { blobs[it]?.ownerId == user.id }
                ?: return error(409, "THUMB_NOT_UPLOADED", "预览图尚未上传")
            photo.thumbCloudKey = key
            return ok(obj("status" to "ok"))
        }
        r.match("POST", "sync/film-rolls/push")?.let { return push(r, user) }
        r.match("GET", "sync/film-rolls")?.let { return pull(r, user) }
        r.match("GET", "sync/film-rolls/{id}")?.let { (id) ->
            val roll = rolls[id]?.takeIf { it.userId == user.id } ?: return error(404, "ROLL_NOT_FOUND", "胶卷不存在")
            return ok(rollJson(roll, light = false))
        }
        if (r.seg.size == 2 && r.seg[1] in listOf("home-cameras", "film-model-favorites")) {
            // A PUT replaces the document's payload; both methods answer with the stored one.
            val key = user.id + "/" + r.seg[1]
            when (r.method) {
                "PUT" -> documents[key] = (r.json.get("payload") as? JsonObject ?: return error(400, "BAD_REQUEST", "缺少 payload")) to now()
                "GET" -> Unit
                else -> return error(405, "METHOD_NOT_ALLOWED", "不支持的方法")
            }
            val (payload, at) = documents[key] ?: return ok(JsonObject())
            return ok(obj("payload" to payload, "updatedAt" to at.toString(), "sourceVersion" to (payload.get("sourceVersion")?.asInt ?: 1)))
        }
        null
    }

    private fun currentTier(u: Accounts.User): JsonObject? =
        storageProducts.firstOrNull { it.str("productId") == u.tierProductId }?.takeIf { u.tierUntil?.isAfter(Instant.now()) == true }

    private fun maxBytes(u: Accounts.User) = s.freeQuotaBytes + (currentTier(u)?.get("bytes")?.asLong ?: 0L)

    private fun usedBytes(u: Accounts.User) = photos.values.filter { it.userId == u.id }.sumOf { it.size }

    private fun quota(u: Accounts.User): JsonObject = s.obj(
        "usedBytes" to usedBytes(u), "maxBytes" to maxBytes(u), "overQuota" to (usedBytes(u) > maxBytes(u)),
        "accessRestricted" to false, "currentTierProductId" to currentTier(u)?.str("productId"),
        "currentTierLabel" to currentTier(u)?.str("label"), "tierExpiresAt" to currentTier(u)?.let { u.tierUntil.toString() },
        "pendingTierProductId" to u.pendingTierProductId,
    )

    /** A URL on this server that reads, or with [write] stores, the blob [key] for an hour. */
    private fun sign(key: String, write: Boolean): String {
        val sig = s.token()
        signatures[sig] = Triple(key, write, Instant.now().plus(Duration.ofHours(1)))
        return s.origin + "api/oss/" + key + "?sig=" + sig
    }

    private fun uploadUrls(r: BackendServer.Req, user: Accounts.User): MockResponse = with(s) {
        var planned = usedBytes(user)
        val results = JsonArray()
        for (e in r.json.getAsJsonArray("photos") ?: JsonArray()) {
            val p = e.asJsonObject
            val photoId = p.str("photoId") ?: continue
            val size = p.get("fileSize")?.asLong ?: 0L
            val ext = when (p.str("mimeType")) { "image/png" -> "png"; "image/webp" -> "webp"; "image/heic" -> "heic"; else -> "jpg" }
            results.add(when {
                size > MAX_FILE_BYTES -> obj("photoId" to photoId, "status" to "FILE_TOO_LARGE")
                planned + size > maxBytes(user) -> obj("photoId" to photoId, "status" to "QUOTA_EXCEEDED")
                else -> {
                    planned += size
                    val key = "u/${user.id}/p/$photoId.$ext"
                    val thumbKey = "u/${user.id}/t/$photoId.jpg"
                    obj("photoId" to photoId, "status" to "ok", "uploadUrl" to sign(key, true), "cloudKey" to key,
                        "thumbUploadUrl" to sign(thumbKey, true), "thumbCloudKey" to thumbKey, "expiresIn" to 3600)
                }
            })
        }
        return ok(obj("results" to results, "quota" to obj("usedBytes" to usedBytes(user), "maxBytes" to maxBytes(user),
            "remainingBytes" to (maxBytes(user) - usedBytes(user)).coerceAtLeast(0))))
    }

    /** PUT stores and GET reads a blob; private blobs need a signature or their owner's token. */
    private fun blob(r: BackendServer.Req, key: String): MockResponse = with(s) {
        val sig = r.q("sig")?.let { signatures[it] }?.takeIf { it.first == key && it.third.isAfter(Instant.now()) }
        val owner = accounts.userOf(r)?.id
        when (r.method) {
            "PUT" -> {
                if (sig == null || !sig.second) return error(403, "SIGNATURE_INVALID", "上传签名无效或已过期")
                val body = Buffer().also { r.raw.body.copyTo(it) }.readByteArray()
                blobs[key] = Blob(body, r.header("Content-Type") ?: "application/octet-stream", key.split('/').getOrNull(1))
                return MockResponse().setResponseCode(200)
            }
            "GET" -> {
                val b = blobs[key] ?: return error(404, "NOT_FOUND", "对象不存在")
                if (b.ownerId != null && sig == null && b.ownerId != owner) return error(403, "FORBIDDEN", "无权访问")
                return MockResponse().setHeader("Content-Type", b.contentType).setBody(Buffer().write(b.bytes))
            }
            else -> return error(405, "METHOD_NOT_ALLOWED", "不支持的方法")
        }
    }

    private fun push(r: BackendServer.Req, user: Accounts.User): MockResponse = with(s) {
        val results = JsonArray()
        for (e in r.json.getAsJsonArray("changes") ?: JsonArray()) {
            val c = e.asJsonObject
            val id = c.str("id") ?: continue
            val existing = rolls[id]
            if (existing != null && existing.userId != user.id) {
                results.add(obj("id" to id, "status" to "rejected", "errorCode" to "FORBIDDEN", "message" to "胶卷属于其他账号"))
                continue
            }
            val base = c.get("baseVersion")?.asInt ?: 0
            if (existing != null && existing.deletedAt == null && base != existing.version) {
                results.add(obj("id" to id, "status" to "conflict", "serverVersion" to existing.version,
                    "serverData" to rollJson(existing, light = false), "errorCode" to "VERSION_CONFLICT", "message" to "云端版本已更新"))
                continue
            }
            val roll = existing ?: Roll(id, user.id, now()).also { rolls[id] = it }
            val deleted = c.get("deleted")?.asBoolean == true
            val operation = when {
                deleted -> "deleted"
                existing == null || existing.deletedAt != null -> "created"
                else -> "updated"
            }
            if (deleted) roll.deletedAt = now() else {
                roll.data = c.getAsJsonObject("data") ?: JsonObject()
                roll.deletedAt = null
            }
            roll.version++
            roll.updatedAt = now()
            results.add(obj("id" to id, "status" to "ok", "serverVersion" to roll.version, "operation" to operation))
        }
        return ok(obj("results" to results, "quota" to quota(user), "serverTime" to now().toString()))
    }

    private fun pull(r: BackendServer.Req, user: Accounts.User): MockResponse = with(s) {
        val since = r.q("since")?.let { runCatching { Instant.parse(it) }.getOrNull() }
        val afterAt = r.q("afterUpdatedAt")?.let { runCatching { Instant.parse(it) }.getOrNull() }
        val afterId = r.q("afterId").orEmpty()
        val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100
        val mine = rolls.values.filter { it.userId == user.id }
        val changed = mine.filter { since == null || it.updatedAt.isAfter(since) }
            .filter { since != null || it.deletedAt == null }
            .sortedWith(compareBy<Roll> { it.updatedAt }.thenBy { it.id })
            .filter { afterAt == null || it.updatedAt.isAfter(afterAt) || (it.updatedAt == afterAt && it.id > afterId) }
        val page = changed.take(limit)
        val light = r.q("light") == "1"
        return ok(obj("filmRolls" to JsonArray().apply { page.forEach { add(rollJson(it, light)) } },
            "allActiveRollIds" to mine.filter { it.deletedAt == null }.map { it.id },
            "quota" to quota(user), "serverTime" to now().toString(), "hasMore" to (changed.size > page.size)))
    }

    private fun rollJson(roll: Roll, light: Boolean): JsonObject = roll.data.deepCopy().apply {
        addProperty("id", roll.id)
        addProperty("userId", roll.userId)
        if (!has("name")) addProperty("name", "")
        addProperty("version", roll.version)
        addProperty("createdAt", roll.createdAt.toString())
        addProperty("updatedAt", roll.updatedAt.toString())
        roll.deletedAt?.let { addProperty("deletedAt", it.toString()) }
        if (light) {
            remove("photosJson")
            addProperty("inlinePhotosOmitted", true)
        }
    }

    companion object {
        const val MAX_FILE_BYTES = 200L shl 20
    }
}
