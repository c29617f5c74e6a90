/*
 * Records crashes and system-initiated process exits as JSON-ready maps stored under the app's
 * files directory, next to unrelated static helpers for bytes, sets, flows, resources and
 * payment-response text. On an uncaught throwable, recordUncaughtCrash writes a raw trace to
 * diagnostics/last_crash.txt and then a structured payload to diagnostics/crash_payload.json.
 * loadPendingCrashReport later reads the JSON first and otherwise rebuilds a payload from the
 * text, including text in the key=value format that describeExitInfo produces. Both payload
 * builders fill the same common fields and add a SHA-256 signature built from the mechanism and,
 * for Java crashes, the frames from the triggering one onward. The instance members are view-alpha
 * helpers sharing one companion flag, plus typeface factory hooks that subclasses implement.
 */
package unnamed

import android.app.ApplicationExitInfo
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Surface
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas as ComposeCanvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.unit.Density
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.provider.FontsContractCompat
import androidx.lifecycle.ViewModel
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import com.google.common.base.Predicate
import com.google.gson.Gson
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.net.URLDecoder
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.coroutines.CoroutineContext
import kotlin.text.Regex

abstract class DiagnosticsUtils {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    companion object {
        // Shared by every instance through the companion: the first NoSuchMethodError from
        // transitionAlpha clears it, and from then on getViewAlpha and setViewAlpha go straight to
        // plain alpha.
        @JvmField
        var transitionAlphaSupported = true

        @JvmField
        var cachedField: Field? = null

        @JvmField
        var initialized = false

        @JvmField
        val easingNames = arrayOf(
            "standard",
            "accelerate",
            "decelerate",
            "linear"
        )

        @JvmField
        val noValue = OwnerKey("NO_VALUE", 11.toByte())

        @JvmStatic
        fun describeExit(info: ApplicationExitInfo): String = describeExitInfo(info)

        @JvmStatic
        fun pendingDiagnostics(context: Context): String? = readLastCrashText(context)

        @JvmStatic
        fun buildExitReport(context: Context, mechanism: String, exitDetails: Map<String, Any?>): Map<String, Any?> =
            buildExitPayload(context, mechanism, exitDetails)

        @JvmStatic
        fun enqueueReport(context: Context, payload: Map<String, Any?>) = saveCrashPayload(context, payload)

        @JvmStatic
        fun logEvent(holder: StatisticHolder?, key: String, first: String, second: String) =
            recordEvent(holder, key, first, second)

        // Reads the legacy integer versionCode and returns it as text; any failure, such as the
        // package lookup throwing, yields "0".
        @JvmStatic
        fun getVersionCode(context: Context): String {
            return try {
                val packInfo = context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0)
                packInfo.versionCode.toString()
            } catch (e: Exception) {
                "0"
            }
        }

        // A null versionName and a failed lookup both become "0", so callers always get a non-null
        // string.
        @JvmStatic
        fun getAppVersionName(context: Context): String {
            return try {
                val name = context.applicationContext.packageManager.getPackageInfo(
                    context.applicationContext.packageName,
                    0
                ).versionName
                name ?: "0"
            } catch (e: Exception) {
                "0"
            }
        }

        // Keeps at most 64 frames, and framesTruncated records whether any were dropped. The
        // triggering frame is the first one whose class starts with the hard-coded package prefix;
        // indexOfFirst gives -1 when none match, and coerceAtLeast turns that into 0. Example:
        // frames [library, library, prefixed, prefixed] give triggerIndex 2, so only the third map
        // has triggering=true.
        @JvmStatic
        fun buildStackPayload(context: Context, throwable: Throwable): Map<String, Any?> {
            val frames = throwable.stackTrace.asList().take(64)
            val triggerIndex = frames.indexOfFirst { frame ->
                frame.className.orEmpty().startsWith("com.selrotec")
            }.coerceAtLeast(0)

            val mappedFrames = frames.mapIndexed { index, frame ->
                val className = frame.className.orEmpty()
                mapOf(
                    "imageName" to className,
                    "symbol" to frame.methodName,
                    "file" to frame.fileName.orEmpty(),
                    "line" to frame.lineNumber.takeIf { it > 0 },
                    "inApp" to className.startsWith("com.selrotec"),
                    "triggering" to (index == triggerIndex)
                )
            }

            return buildCrashPayload(
                context = context,
                mechanism = throwable.javaClass.name,
                frames = mappedFrames,
                triggerIndex = triggerIndex,
                framesTruncated = throwable.stackTrace.size > 64,
                extra = emptyMap()
            )
        }

        // The signature hashes only "system-exit|" plus the mechanism, so every exit with the same
        // reason gets the same signature whatever the device or version. frames is always empty
        // and framesTruncated is always false, because a system kill carries no stack.
        @JvmStatic
        fun buildExitPayload(context: Context, mechanism: String, exitDetails: Map<String, Any?>): Map<String, Any?> {
            return mapOf(
                "source" to "exit",
                "mechanism" to mechanism,
                "occurredAt" to currentUtcTimestamp(),
                "appVersion" to getAppVersionName(context),
                "appBuild" to getVersionCode(context),
                "deviceModel" to Build.MODEL,
                "osVersion" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                "frames" to emptyList<Map<String, Any?>>(),
                "framesTruncated" to false,
                "exitDetails" to exitDetails,
                "signature" to "sha256:${sha256Hex("system-exit|$mechanism")}"
            )
        }

        // The signature input is the mechanism followed by up to three frames, starting at
        // triggerIndex and written as "|class.method". Example: mechanism M and frames from
        // triggerIndex [A.run, B.call, C.go, D.x] hash "M|A.run|B.call|C.go". With an empty frame
        // list only the mechanism is hashed. The entries in extra are added last, so they replace
        // any base key with the same name.
        @JvmStatic
        fun buildCrashPayload(
            context: Context,
            mechanism: String,
            frames: List<Map<String, Any?>>,
            triggerIndex: Int,
            framesTruncated: Boolean,
            extra: Map<String, Any?>
        ): Map<String, Any?> {
            val relevantFrames = frames.drop(triggerIndex).take(3)
            val signatureInput = buildString {
                append(mechanism)
                relevantFrames.forEach { frame ->
                    append('|')
                    // A frame map without imageName or symbol contributes "?" rather than failing,
                    // so hand-built frame maps still hash.
                    append(frame["imageName"] ?: "?")
                    append('.')
                    append(frame["symbol"] ?: "?")
                }
            }

            return mapOf(
                "source" to "java",
                "mechanism" to mechanism,
                "occurredAt" to currentUtcTimestamp(),
                "appVersion" to getAppVersionName(context),
                "appBuild" to getVersionCode(context),
                "deviceModel" to Build.MODEL,
                "osVersion" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                "frames" to frames,
                "framesTruncated" to framesTruncated,
                "signature" to "sha256:${sha256Hex(signatureInput)}"
            ) + extra
        }

        // Tries the stored JSON payload first and stamps it with reportedAt. A missing, empty or
        // unparsable file is swallowed, and control falls through to rebuilding from the raw crash
        // text. Returns null only when neither source yields anything.
        @JvmStatic
        fun loadPendingCrashReport(context: Context): Map<String, Any?>? {
            try {
                val file = File(context.applicationContext.filesDir, "diagnostics/crash_payload.json")
                if (file.exists() && file.length() > 0L) {
                    // Gson parses into a generic map, and the cast yields null instead of throwing
                    // when the top-level JSON is not an object.
                    val parsed = Gson().fromJson(file.readText(), Map::class.java) as? Map<String, Any?>
                    if (parsed != null) {
                        return parsed + ("reportedAt" to currentUtcTimestamp())
                    }
                }
            } catch (_: Exception) {}

            val rawCrash = readLastCrashText(context)?.takeIf { it.isNotBlank() } ?: return null
            // Treats the text as a system exit only when it contains the processExit=system marker
            // and a non-empty reason= line, which matches the lines describeExitInfo emits.
            // Example: "reason=LOW_MEMORY" becomes the mechanism LOW_MEMORY.
            val exitReason = Regex("(?m)^reason=(\\S+)\\s*$").find(rawCrash)?.groupValues?.get(1)?.trim()
                ?.takeIf { rawCrash.contains("processExit=system") && it.isNotEmpty() }
            if (exitReason != null) {
                return buildExitPayload(
                    context = context,
                    mechanism = exitReason,
                    exitDetails = mapOf("rebuiltFromEvidence" to true)
                )
            }

            // Takes the first line that begins with a class-like name ending in Exception, Error
            // or Throwable and followed by ":" or end of line, which is the shape of the header
            // line printStackTrace writes. When nothing matches, the mechanism becomes "unknown",
            // and the payload has no frames and is flagged rebuiltFromEvidence.
            val mechanism = Regex("(?m)^([\\w.\$]*(?:Exception|Error|Throwable))(?::|\\s*\$)")
                .find(rawCrash)
                ?.groupValues
                ?.get(1)
                ?.trim()
                ?.ifEmpty { "unknown" }
                ?: "unknown"
            return buildCrashPayload(
                context = context,
                mechanism = mechanism,
                frames = emptyList(),
                triggerIndex = 0,
                framesTruncated = false,
                extra = mapOf("rebuiltFromEvidence" to true)
            )
        }

        // Overwrites the single payload file, so only the most recent payload is kept.
        // Directory-creation and write failures are swallowed so that a crash handler calling this
        // cannot throw from here.
        @JvmStatic
        fun saveCrashPayload(context: Context, payload: Map<String, Any?>) {
            try {
                val file = File(context.applicationContext.filesDir, "diagnostics/crash_payload.json")
                file.parentFile?.mkdirs()
                file.writeText(Gson().toJson(payload))
            } catch (_: Exception) {}
        }

        // Returns null for a missing or zero-length file and for any read failure. Otherwise the
        // text is capped at 12,000 characters, the same limit the writer applies.
        @JvmStatic
        fun readLastCrashText(context: Context): String? {
            return try {
                val file = File(context.applicationContext.filesDir, "diagnostics/last_crash.txt")
                if (!file.exists() || file.length() == 0L) {
                    null
                } else {
                    file.readText().take(12_000)
                }
            } catch (_: Exception) {
                null
            }
        }

        // Builds a new formatter on every call, because SimpleDateFormat instances are not
        // thread-safe. With the zone set to UTC, the X pattern prints "Z", giving an ISO-8601
        // string with milliseconds.
        @JvmStatic
        fun currentUtcTimestamp(): String {
            return java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                java.util.Locale.US
            ).apply {
                timeZone = java.util.TimeZone.getTimeZone("UTC")
            }.format(java.util.Date())
        }

        // Hashes the UTF-8 bytes of the value and prints each byte as two lowercase hex digits,
        // giving 64 characters. Formatting a Byte with %02x adds 256 to negative values, so a byte
        // of -1 prints as "ff".
        @JvmStatic
        fun sha256Hex(value: String): String {
            return java.security.MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray())
                .joinToString(separator = "") { byte -> "%02x".format(byte) }
        }

        // Only two reasons get names; any other reason code is written as its number. importance,
        // pss and rss are each read inside runCatching and fall back to 0 if the accessor throws,
        // and a blank description becomes "none".
        @JvmStatic
        fun describeExitInfo(info: ApplicationExitInfo): String {
            val reasonName = when (info.reason) {
                ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
                ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
                else -> info.reason.toString()
            }
            val importance = runCatching { info.importance }.getOrDefault(0)
            val pssKb = runCatching { info.pss }.getOrDefault(0L)
            val rssKb = runCatching { info.rss }.getOrDefault(0L)
            val description = info.description?.takeIf { it.isNotBlank() } ?: "none"

            return buildString {
                appendLine(Date(info.timestamp).toString())
                // This marker line and the reason= line after it are what loadPendingCrashReport
                // looks for to rebuild an exit payload, so their wording and key=value layout must
                // stay in step with its regex.
                appendLine("processExit=system")
                appendLine("reason=$reasonName")
                appendLine("importance=$importance")
                appendLine("pssKb=$pssKb")
                appendLine("rssKb=$rssKb")
                appendLine("description=$description")
                appendLine("note=Android reported the previous process exit as low memory or excessive resource usage; no Java stack trace is available for system kills.")
            }
        }

        // Writes the text evidence first and the structured payload second, each guarded
        // separately, so if one fails the other can still be stored for the next launch.
        @JvmStatic
        fun recordUncaughtCrash(context: Context, thread: Thread, throwable: Throwable) {
            try {
                val file = File(context.applicationContext.filesDir, "diagnostics/last_crash.txt")
                file.parentFile?.mkdirs()
                val writer = StringWriter()
                // The date and thread lines come before the stack trace, so the exception header
                // is not the first line. The mechanism regex in loadPendingCrashReport is
                // multiline for this reason.
                writer.appendLine(Date().toString())
                writer.appendLine("thread=${thread.name}")
                throwable.printStackTrace(PrintWriter(writer))
                val rawText = writer.toString()
                // Text longer than 12,000 characters is cut to 12,000 and given a truncation
                // marker.
                file.writeText(
                    if (rawText.length > 12_000) rawText.take(12_000) + "\n...[truncated]" else rawText
                )
            } catch (_: Exception) {}

            // Catches Throwable, not only Exception, so that a failure while mapping frames still
            // leaves a payload with just the throwable's class name, flagged rebuiltFromEvidence.
            val payload = try {
                buildStackPayload(context, throwable)
            } catch (_: Throwable) {
                buildCrashPayload(
                    context = context,
                    mechanism = throwable.javaClass.name,
                    frames = emptyList(),
                    triggerIndex = 0,
                    framesTruncated = false,
                    extra = mapOf("rebuiltFromEvidence" to true)
                )
            }

            saveCrashPayload(context, payload)
        }

        // defaultsMask bits select defaults. Bit 1 sets replay to 0 (otherwise replay is 1), bit 2
        // sets the extra capacity to 0, and bit 4 sets the overflow policy to SUSPEND. Example:
        // extraBufferCapacity 5 with mask 0 gives replay 1 and total 6, so the flow is built with
        // replay 1 and extra capacity 5. A negative capacity or a dropping policy with no buffer
        // at all goes to the error helpers, and null is returned if they return.
        @JvmStatic
        fun createSharedFlow(extraBufferCapacity: Int, defaultsMask: Int, onBufferOverflow: BufferOverflow): MutableSharedFlow<Any?>? {
            val replay = if ((defaultsMask and 1) != 0) 0 else 1
            var capacity = extraBufferCapacity
            var overflow = onBufferOverflow
            if ((defaultsMask and 2) != 0) {
                capacity = 0
            }
            if ((defaultsMask and 4) != 0) {
                overflow = BufferOverflow.SUSPEND
            }
            // The non-SUSPEND check needs some buffer slot, either replay or extra; otherwise a
            // dropping policy would have nowhere to keep a value.
            if (capacity >= 0) {
                if (replay <= 0 && capacity <= 0 && overflow != BufferOverflow.SUSPEND) {
                    ArgumentChecks.failWith(overflow, "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ")
                    return null
                }
                val total = capacity + replay
                // Overflowed sums fall back to an unbounded buffer
                val bufferCapacity = if (total < 0) Int.MAX_VALUE else total
                return kotlinx.coroutines.flow.MutableSharedFlow(replay, bufferCapacity - replay, overflow)
            }
            Throwers.throwIllegalArgument(Messages.appendInt(capacity, "extraBufferCapacity cannot be negative, but was "))
            return null
        }

        @JvmStatic
        fun getVendorHelper(): VendorHelper? {
            throw UnsupportedOperationException("library-internal: DiagnosticsUtils.getVendorHelper")
        }

        // Calls the hidden SystemProperties.get(String) through reflection. Any failure, such as a
        // missing class or method, returns an empty string, so callers cannot tell a failed lookup
        // from an unset property.
        @JvmStatic
        fun getSystemProperty(propName: String): String? {
            return try {
                Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", String::class.java)
                    .invoke(null, propName) as String?
            } catch (_: Throwable) {
                ""
            }
        }

        // Shares its lock with sendStatistic, as both are @Synchronized members of the companion,
        // so calls to the two never run at the same time. The call itself is forwarded unchanged.
        @JvmStatic
        @Synchronized
        fun stashStatistic(holder: StatisticHolder?, context: Context?, event: String, destination: String) {
            com.alipay.sdk.m.m.a.a(context, holder, event, destination)
        }

        @JvmStatic
        fun recordBizEvent(holder: StatisticHolder?, value: String) {
            com.alipay.sdk.m.m.a.a(holder, "biz", value)
        }

        @JvmStatic
        fun recordEvent(holder: StatisticHolder?, key: String, first: String, second: String) {
            com.alipay.sdk.m.m.a.a(holder, key, first, second)
        }

        @JvmStatic
        fun recordThrowable(holder: StatisticHolder?, key: String, code: String, throwable: Throwable) {
            com.alipay.sdk.m.m.a.a(holder, key, code, throwable)
        }

        @JvmStatic
        fun recordBizError(holder: StatisticHolder?, code: String, throwable: Throwable, message: String) {
            com.alipay.sdk.m.m.a.a(holder, "biz", code, throwable, message)
        }

        @JvmStatic
        @Synchronized
        fun sendStatistic(holder: StatisticHolder, context: Context?, event: String, destination: String) {
            com.alipay.sdk.m.m.a.b(context, holder, event, destination)
        }

        @JvmStatic
        fun recordError(holder: StatisticHolder?, key: String, code: String, detail: String) {
            com.alipay.sdk.m.m.a.b(holder, key, code, detail)
        }

        // Removes the tree depth-first, deleting children before the directory itself, because
        // File.delete fails on a non-empty directory. A path that is missing or is a plain file is
        // left untouched, and delete results are not checked.
        @JvmStatic
        fun deleteDirectory(path: String) {
            val dir = File(path)
            if (dir.exists() && dir.isDirectory) {
                val files = dir.listFiles()
                if (files != null) {
                    for (child in files) {
                        if (child.isDirectory) {
                            deleteDirectory(child.absolutePath)
                        } else {
                            child.delete()
                        }
                    }
                }
                dir.delete()
            }
        }

        // The message shows the other half of the entry, for example "null value in entry:
        // k=null", so a caller can tell which entry was bad.
        @JvmStatic
        fun checkEntryNotNull(key: Any?, value: Any?) {
            if (key == null) {
                throw NullPointerException("null key in entry: null=$value")
            }
            if (value == null) {
                throw NullPointerException("null value in entry: $key=null")
            }
        }

        @JvmStatic
        fun checkNonnegative(value: Int, name: String) {
            if (value < 0) {
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        // Loops because InputStream.read may return fewer bytes than requested. A negative return
        // means end of stream before length bytes arrived, and goes to the IO error helper. Zero
        // length returns an empty array at once.
        @JvmStatic
        fun readFully(stream: InputStream, length: Int): ByteArray? {
            val buff = ByteArray(length)
            var offset = 0
            while (offset < length) {
                val bytesRead = stream.read(buff, offset, length - offset)
                if (bytesRead < 0) {
                    Throwers.throwIo(Messages.appendInt(length, "Not enough bytes to read: "))
                    return null
                }
                offset += bytesRead
            }
            return buff
        }

        // Feeds the file through the Inflater in 2048-byte reads into an output array of exactly
        // getDecompressedSize bytes. The loop stops when the inflater finishes, needs a
        // dictionary, or compressedSize input bytes have been consumed. Afterwards the input count
        // must equal compressedSize and the inflater must report finished, or the call fails.
        @JvmStatic
        fun inflateStream(inputStream: FileInputStream, compressedSize: Int, getDecompressedSize: Int): ByteArray {
            val inflater = Inflater()
            try {
                val uncompressed = ByteArray(getDecompressedSize)
                var totalRead = 0
                var totalUncompressed = 0
                run {
                    val compressedBuffer = ByteArray(2048)
                    while (!inflater.finished() && !inflater.needsDictionary() && totalUncompressed < compressedSize) {
                        val bytesRead = inputStream.read(compressedBuffer)
                        if (bytesRead < 0) {
                            error("Invalid zip data. Stream ended after \$totalBytesRead bytes. Expected $compressedSize bytes")
                        }
                        // Each chunk read is handed to the inflater in full, and output is
                        // appended at totalRead, so successive chunks fill the array in order.
                        inflater.setInput(compressedBuffer, 0, bytesRead)
                        try {
                            totalRead += inflater.inflate(
                                uncompressed,
                                totalRead,
                                getDecompressedSize - totalRead
                            )
                            totalUncompressed += bytesRead
                        } catch (e: DataFormatException) {
                            throw IllegalStateException(e.message)
                        }
                    }
                }
                check(totalUncompressed == compressedSize) {
                    "Didn't read enough bytes during decompression. " +
                            "expected=$compressedSize actual=$totalUncompressed"
                }
                if (!inflater.finished()) {
                    error("Inflater did not finish")
                }
                return uncompressed
            } finally {
                // Inflater holds native memory, so end is called in finally on both success and
                // failure.
                inflater.end()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndianLong(stream: InputStream, byteCount: Int): Long {
            val buff = readFully(stream, byteCount)
            var sum: Long = 0
            for (i in 0 until byteCount) {
                sum += (buff!![i].toLong() and 0xffL) shl (i * 8)
            }
            return sum
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(stream: OutputStream, value: Long, byteCount: Int) {
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                bytes[i] = (value shr (i * 8) and 0xffL).toByte()
            }
            stream.write(bytes)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShort(stream: ByteArrayOutputStream, value: Int) {
            writeLittleEndian(stream, value.toLong(), 2)
        }

        // Masks the index with size-1 rather than using a modulo, which wraps correctly only when
        // the array size is a power of two. Example: size 8 and index 10 store into slot 2.
        @JvmStatic
        fun setArrayElement(buffer: Array<Any?>, index: Long, item: Any?) {
            buffer[(index and (buffer.size - 1).toLong()).toInt()] = item
        }

        // Reads and writes through the buffers' relative get and put, so each of the three
        // positions advances by length. The bounds check runs before any byte is touched, so a
        // failed check consumes nothing.
        @JvmStatic
        fun xorBuffers(output: ByteBuffer, x: ByteBuffer, y: ByteBuffer, length: Int) {
            if (length >= 0 && x.remaining() >= length && y.remaining() >= length && output.remaining() >= length) {
                for (i in 0 until length) {
                    output.put((x.get().toInt() xor y.get().toInt()).toByte())
                }
                return
            }
            Throwers.throwSecurity("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
        }

        @JvmStatic
        fun xorBytesSameLength(x: ByteArray, y: ByteArray): ByteArray? {
            if (x.size != y.size) {
                Throwers.throwSecurity("The lengths of x and y should match.")
                return null
            }
            return xorBytes(x, 0, y, 0, x.size)
        }

        // The bounds test is written as size minus length compared with the offset, instead of
        // offset plus length, so a large offset cannot overflow the sum.
        @JvmStatic
        fun xorBytes(
            x: ByteArray,
            xOffset: Int,
            y: ByteArray,
            yOffset: Int,
            length: Int
        ): ByteArray? {
            if (length < 0
                || x.size - length < xOffset
                || y.size - length < yOffset) {
                Throwers.throwSecurity("That combination of buffers, offsets and length to xor " +
                        "result in out-of-bond accesses.")
                return null
            }
            val result = ByteArray(length)
            for (i in 0 until length) {
                result[i] = (x[i + xOffset].toInt() xor y[i + yOffset].toInt()).toByte()
            }
            return result
        }

        // Closing the DeflaterOutputStream through use finishes the compressed stream before the
        // bytes are collected. The Deflater is supplied from outside, so it is ended explicitly in
        // finally to free its native memory.
        @JvmStatic
        fun deflate(input: ByteArray): ByteArray {
            val deflater = Deflater(Deflater.BEST_SPEED)
            return try {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val uncompressed = DeflaterOutputStream(
                    byteArrayOutputStream, deflater
                )
                uncompressed.use {
                    uncompressed.write(input)
                }
                byteArrayOutputStream.toByteArray()
            } finally {
                deflater.end()
            }
        }

        // Checks for Int overflow before each addition by comparing against MAX_VALUE minus the
        // chunk size. Example: chunks of sizes 3 and 4 give a 7-byte array with the second chunk
        // starting at offset 3.
        @JvmStatic
        fun concatBytes(vararg chunks: ByteArray): ByteArray? {
            var total = 0
            for (chunk in chunks) {
                if (total > Int.MAX_VALUE - chunk.size) {
                    LimitErrors.raise("exceeded size limit")
                    return null
                }
                total += chunk.size
            }
            val result = ByteArray(total)
            var offset = 0
            for (chunk in chunks) {
                System.arraycopy(chunk, 0, result, offset, chunk.size)
                offset += chunk.size
            }
            return result
        }

        // Puts the first float's raw bits in the high 32 bits and the second's in the low 32. The
        // mask stops a negative second value from sign-extending over the high half. Example: 1.0f
        // (0x3f800000) and 2.0f (0x40000000) give 0x3f80000040000000.
        @JvmStatic
        fun packFloats(first: Float, second: Float): Long {
            val high = first.toRawBits().toLong()
            return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        // Requires a no-argument constructor, which must also be public. A non-public one throws
        // RuntimeException directly, while a missing constructor and instantiation failures go to
        // the error helper, with null returned if it returns. Exceptions thrown by the constructor
        // body itself are not caught here.
        @JvmStatic
        fun newInstanceOf(modelClass: Class<*>): ViewModel? {
            val constructor: Constructor<*>
            try {
                constructor = modelClass.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                InstanceErrors.raise("Cannot create an instance of ", modelClass, e)
                return null
            }
            if (!java.lang.reflect.Modifier.isPublic(constructor.modifiers)) {
                throw RuntimeException("Cannot create an instance of $modelClass")
            }
            try {
                return constructor.newInstance() as ViewModel
            } catch (e: InstantiationException) {
                InstanceErrors.raise("Cannot create an instance of ", modelClass, e)
                return null
            } catch (e: IllegalAccessException) {
                InstanceErrors.raise("Cannot create an instance of ", modelClass, e)
                return null
            }
        }

        @JvmStatic
        fun pairSets(set1: FragmentContextFlags, set2: FragmentContextFlags): SetPair {
            return SetPair(set1, set2)
        }

        // Equal when both are the same instance, or when b is a Set of equal size that a fully
        // contains. A null a with a non-null b ends in a caught NullPointerException and returns
        // false. Collections that reject the probed elements are treated as unequal.
        @JvmStatic
        fun isSetEqual(a: Set<*>?, b: Any?): Boolean {
            if (a === b) return true
            if (b !is Set<*>) return false
            try {
                return a!!.size == b.size && a.containsAll(b)
            } catch (ignored: NullPointerException) {
                return false
            } catch (ignored: ClassCastException) {
                return false
            }
        }

        // Sums the element hashes with null counted as 0, so the result does not depend on
        // iteration order and follows the Set.hashCode contract.
        @JvmStatic
        fun computeSetHashCode(a: Set<*>): Int {
            var hashCode = 0
            for (o in a) {
                hashCode += o?.hashCode() ?: 0
            }
            return hashCode
        }

        // Guava's Sets.filter returns a live view, not a copy: later changes to the backing set
        // show through, and the predicate is applied on each access.
        @JvmStatic
        fun withFilter(
            set: Set<*>,
            predicate: Predicate<Any?>
        ): FilteredSet {
            @Suppress("UNCHECKED_CAST")
            return com.google.common.collect.Sets.filter(set as Set<Any?>, predicate)
        }

        // Clears the locked hardware canvas to transparent and then draws the layer over the
        // canvas's full pixel size using the scope's layout direction. unlockCanvasAndPost sits in
        // finally so that a drawing failure does not leave the surface locked.
        @JvmStatic
        fun drawLayerToSurface(surface: Surface, graphicsLayer: GraphicsLayer, density: Density, scope: CanvasDrawScope) {
            val canvas = surface.lockHardwareCanvas()
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                val layoutDirection = scope.layoutDirection
                val c = ComposeCanvas(canvas)
                val size = Size(canvas.width.toFloat(), canvas.height.toFloat())
                scope.draw(density, layoutDirection, c, size) {
                    drawLayer(graphicsLayer)
                }
            } finally {
                surface.unlockCanvasAndPost(canvas)
            }
        }

        // A resource id in the attribute is resolved first through ContextColors. If there is no
        // id, or that lookup gives null, the wrapper's own getColorStateList is used, which may
        // also return null.
        @JvmStatic
        fun resolveColorStateList(context: Context, tintTypedArray: androidx.appcompat.widget.TintTypedArray, index: Int): ColorStateList? {
            val typedArray = tintTypedArray.wrappedTypeArray
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val value = ContextColors.getColorStateList(context, resourceId)
                    if (value != null) {
                        return value
                    }
                }
            }
            return tintTypedArray.getColorStateList(index) ?: return null
        }

        // Uses the same order as resolveColorStateList but on a raw TypedArray: the resource id
        // lookup first, then the array's own conversion, for example for a plain color literal.
        @JvmStatic
        fun getColorStateFromArray(context: Context, typedArray: TypedArray, index: Int): ColorStateList? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = ContextColors.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return typedArray.getColorStateList(index)
        }

        // When the attribute holds a reference to a theme attribute, that attribute is resolved
        // against the context's theme, and defValue is used if it is absent. Other values are read
        // directly. The temporary styled array is recycled before returning.
        @JvmStatic
        fun getDimensionPixelSizeCompat(context: Context, arr: TypedArray, index: Int, defValue: Int): Int {
            val typedValue = TypedValue()
            if (arr.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                val attrToTry = typedValue.data
                val tmp: TypedArray = context.theme.obtainStyledAttributes(intArrayOf(attrToTry))
                val size = tmp.getDimensionPixelSize(0, defValue)
                tmp.recycle()
                return size
            }
            return arr.getDimensionPixelSize(index, defValue)
        }

        @JvmStatic
        fun loadDrawableCompat(context: Context, drawableId: Int): Drawable? {
            return DrawableManager.get().getDrawable(context, drawableId)
        }

        // Loads the drawable by resource id through DrawableManager when the attribute holds one.
        // Otherwise, or if that load returns null, it falls back to TypedArray.getDrawable.
        @JvmStatic
        fun getDrawableFromArray(context: Context, arr: TypedArray, index: Int): Drawable? {
            if (arr.hasValue(index)) {
                val rid = arr.getResourceId(index, 0)
                if (rid != 0) {
                    val d = loadDrawableCompat(context, rid)
                    if (d != null) {
                        return d
                    }
                }
            }
            return arr.getDrawable(index)
        }

        // A font scale of 1.3 or more counts as large; for example, 1.15 does not and 1.3 does.
        @JvmStatic
        fun isFontScaleLarge(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        @JvmStatic
        fun withHazeState(
            modifier: Modifier,
            hazeState: BooleanStateHolder
        ): Modifier {
            throw UnsupportedOperationException("library-internal: haze HazeEffectNodeElement")
        }

        @JvmStatic
        @Composable
        fun rememberHazeState(
            blurEnabled: Boolean
        ): BooleanStateHolder {
            throw UnsupportedOperationException("library-internal: DiagnosticsUtils.rememberHazeState")
        }

        @JvmStatic
        fun buildNavOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): NavOptions {
            return androidx.navigation.navOptions(optionsBuilder)
        }

        // Tries four ways in turn and returns the first non-blank hit. It first parses the text as
        // a JSON response, then URL-decodes it and parses again (only if decoding changed it),
        // then regex-matches a "trade_no":"..." pair anywhere, and finally a trade_no= query
        // parameter. Blank or null input returns null at once.
        @JvmStatic
        fun extractTradeNoFromText(raw: String?): String? {
            if (raw.isNullOrBlank()) return null

            val trimmed = raw.trim()
            extractAlipayTradeNo(trimmed)?.let { return it }

            runCatching {
                URLDecoder.decode(trimmed, StandardCharsets.UTF_8.name())
            }.getOrNull()?.takeIf { it != trimmed }?.let { decoded ->
                extractAlipayTradeNo(decoded)?.let { return it }
            }

            Regex("\"trade_no\"\\s*:\\s*\"([^\"]+)\"").find(trimmed)?.groupValues?.getOrNull(1)
                ?.takeIf { it.isNotBlank() }
                ?.let { return it }

            // The query value runs up to the next "&" and is URL-decoded. If decoding throws, the
            // raw value is kept, and a blank result falls through to null. Example:
            // "x=1&trade_no=A%2B1&y=2" yields "A+1".
            Regex("trade_no=([^&]+)").find(trimmed)?.groupValues?.getOrNull(1)?.let { value ->
                val decodedValue = runCatching {
                    URLDecoder.decode(value, StandardCharsets.UTF_8.name())
                }.getOrElse { value }.takeIf { it.isNotBlank() }
                if (decodedValue != null) {
                    return decodedValue
                }
            }

            return null
        }

        // optString returns an empty string for a missing key, which takeIf turns into null.
        // Invalid JSON is caught by runCatching, so the method never throws for bad input.
        @JvmStatic
        fun extractAlipayTradeNo(payload: String): String? {
            return runCatching {
                JSONObject(payload)
                    .optJSONObject("alipay_trade_app_pay_response")
                    ?.optString("trade_no")
                    ?.takeIf { it.isNotBlank() }
            }.getOrNull()
        }

        // Blank input returns the fallback. A JSON object's "error" takes priority over "message".
        // Anything else, including JSON that has neither key or text that is not JSON, returns the
        // trimmed payload itself.
        @JvmStatic
        fun extractErrorMessage(payload: String?, fallback: String?): String? {
            if (payload.isNullOrBlank()) return fallback

            val trimmed = payload.trim()
            runCatching { JSONObject(trimmed) }.getOrNull()?.let { json ->
                json.optString("error")
                    .takeIf { it.isNotBlank() }
                    ?.let { return it }
                json.optString("message")
                    .takeIf { it.isNotBlank() }
                    ?.let { return it }
            }

            return trimmed
        }

        // When the capacity is 0 or -3 and the policy is SUSPEND, the flow is returned unchanged
        // and the context is not applied. Every other combination applies flowOn with the context
        // and then a buffer with the given capacity and policy.
        @JvmStatic
        fun createChannelFlow(x: Flow<Any?>, context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow) : Flow2<*> {
            return if ((capacity == 0 || capacity == -3) && onBufferOverflow == BufferOverflow.SUSPEND) x
            else x.flowOn(context).buffer(capacity, onBufferOverflow)
        }
    }

    /**
     * Prefers transitionAlpha. A NoSuchMethodError, thrown where the runtime lacks it, turns the
     * shared flag off so later calls skip the attempt and read plain alpha.
     */
    fun getViewAlpha(v: View): Float {
        if (transitionAlphaSupported) {
            try {
                return v.transitionAlpha
            } catch (e: NoSuchMethodError) {
                transitionAlphaSupported = false
            }
        }
        return v.alpha
    }

    /**
     * Uses the same fallback as getViewAlpha. The early return stops the plain alpha from also
     * being set once transitionAlpha succeeded.
     */
    fun setViewAlpha(v: View, alpha: Float) {
        if (transitionAlphaSupported) {
            try {
                v.transitionAlpha = alpha
                return
            } catch (e: NoSuchMethodError) {
                transitionAlphaSupported = false
            }
        }
        v.alpha = alpha
    }

    /**
     * Implemented by subclasses to build a Typeface from a parsed font-family resource entry for
     * the requested style.
     */
    abstract fun createTypefaceFromFamily(
        context: Context,
        family: FontResourcesParserCompat.FontFamilyFilesResourceEntry,
        resources: Resources,
        style: Int
    ): Typeface

    /**
     * Implemented by subclasses to build a Typeface from font files already resolved by the fonts
     * provider, for the requested style.
     */
    abstract fun createTypefaceFromFonts(
        context: Context,
        fonts: Array<FontsContractCompat.FontInfo>,
        style: Int
    ): Typeface

    /**
     * The base version always throws, so this path works only on subclasses that override it.
     */
    open fun createTypefaceWithFallback(
        context: Context,
        fontFamily: List<*>,
        style: Int
    ): Typeface? {
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Implemented by subclasses to load a Typeface for a single font resource id and its path;
     * they may return null.
     */
    abstract fun createTypefaceFromResource(
        context: Context,
        resources: Resources,
        id: Int,
        path: String
    ): Typeface?

}
