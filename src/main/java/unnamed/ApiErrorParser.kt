package unnamed

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.Photo
import java.io.File
import java.io.IOException
import java.net.URI
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import org.json.JSONObject

/**
 * Reading the backend's error bodies ({"code": ..., "message"/"error": ...}), and small helpers
 * the callers share: cloud photo URL checks, SQL placeholders, camera names.
 */
object ApiErrorParser {
    /** Marks a removed slot of a sparse array. */
    @JvmField
    val DELETED = Any()

    private fun errorJson(body: String?): JsonObject? = try {
        body?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
    } catch (_: Exception) {
        null
    }

    private fun field(json: JsonObject?, vararg names: String): String? = names.firstNotNullOfOrNull { name ->
        json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    }

    @JvmStatic
    fun parseErrorCode(body: String?): String? = field(errorJson(body), "code", "errorCode")

    @JvmStatic
    fun parseErrorMessage(body: String?): String? = field(errorJson(body), "message", "error", "msg")

    /** The reason given when another device took over this account. */
    @JvmStatic
    fun parseKickedMessage(body: String?): String? = field(errorJson(body), "reason", "message", "error")

    /** The reason given when the account was suspended. */
    @JvmStatic
    fun parseSuspendedMessage(body: String?): String? = field(errorJson(body), "reason", "message", "error")

    @JvmStatic
    fun extractErrorCode(body: String?): String? = parseErrorCode(body)

    @JvmStatic
    fun extractKickedMessage(body: String?): String? = parseKickedMessage(body)

    @JvmStatic
    fun extractSuspendedMessage(body: String?): String? = parseSuspendedMessage(body)

    @JvmStatic
    fun isNetworkError(e: Throwable): Boolean = e is IOException || e.cause is IOException

    /** Copies every key of [from] into [into]; returns [into]. */
    @JvmStatic
    fun merge(into: JSONObject, from: JSONObject?): JSONObject {
        from?.keys()?.forEach { key -> into.put(key, from.get(key)) }
        return into
    }

    /** A local override of a cloud photo is skipped when its file is gone from the device. */
    @JvmStatic
    fun shouldSkipLocalPath(photo: Photo, url: String): Boolean {
        val path = when {
            url.startsWith("file://") -> URI(url).path
            url.startsWith("/") -> url
            else -> return false
        }
        return !File(path).exists()
    }

    /** Whether [url] addresses the cloud copy of [photo] (its object key appears in the URL). */
    @JvmStatic
    fun isCloudUrlFor(photo: Photo, url: String): Boolean {
        val key = photo.cloudKey?.takeIf { it.isNotBlank() } ?: photo.assetIdentifier?.removePrefix("cloud:")?.takeIf { it.isNotBlank() }
        return key != null && url.contains(key)
    }

    @JvmStatic
    fun isCloudPhoto(photo: Photo, cloudUrl: String?): Boolean =
        photo.assetIdentifier?.startsWith("cloud:") == true || (!cloudUrl.isNullOrBlank() && !photo.cloudKey.isNullOrBlank())

    /** The user's alias for a camera when one was picked, else its display name. */
    @JvmStatic
    fun displayNameOf(camera: CameraModelDto, pickedItems: List<CameraEntry>): String =
        pickedItems.firstOrNull { it.id?.trim() == camera.id }?.name?.takeIf { it.isNotBlank() }
            ?: camera.serverDisplayName?.takeIf { it.isNotBlank() }
            ?: camera.name

    /** The expedited processes booked for a roll's development. */
    @JvmStatic
    fun expediteItems(roll: FilmRollEntity): List<String> =
        CloudPhotoSync.parseTrimmedStrings(roll.developmentProcess).filter { it.contains("加急") }

    /** "?,?,?" for an IN clause of [count] values. */
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, count: Int) {
        for (i in 0 until count) {
            if (i > 0) builder.append(",")
            builder.append("?")
        }
    }

    /** Rows changed by the last statement on [connection]. */
    @JvmStatic
    fun changes(connection: DatabaseConnection): Int {
        val statement = connection.prepare("SELECT changes()")
        try {
            statement.step()
            return statement.getLong(0).toInt()
        } finally {
            statement.close()
        }
    }

    /** Awaits every deferred for a caller that drives its own continuation. */
    @JvmStatic
    fun awaitAll(items: Collection<*>, completion: Continuation<Any?>): Any? =
        suspend { items.map { it as Deferred<*> }.awaitAll() }.startCoroutineUninterceptedOrReturn(completion)
}
