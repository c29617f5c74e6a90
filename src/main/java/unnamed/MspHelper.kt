package unnamed

import android.app.AppOpsManager
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.database.SQLException
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.webkit.MimeTypeMap

import androidx.navigation.Navigator
import com.google.crypto.tink.subtle.Enums
import com.selrotec.R
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.ScannerModelInfo

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataOutputStream
import java.io.FileDescriptor
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.channels.ReceiveChannel
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds and sends MSP gateway requests; the [type] byte selects the request flavour.
 *
 * Also contains assorted static helpers (URI, date, theme, crypto and stream utilities).
 */
class MspHelper(@JvmField val type: Byte) {

    companion object {
        @JvmField
        var channel: Any? = null

        @JvmField
        var initialized = false

        @Volatile
        @JvmField
        var ready = false

        @Volatile
        @JvmField
        var cachedValue: String? = null

        @JvmField
        val INITIAL_STATE = 0

        @JvmField
        val COMPLETING_ALREADY_STATE = OwnerKey("COMPLETING_ALREADY", 11.toByte())

        @JvmField
        val COMPLETING_WAITING_CHILDREN_STATE = OwnerKey("COMPLETING_WAITING_CHILDREN", 11.toByte())

        @JvmField
        val COMPLETING_RETRY_STATE = OwnerKey("COMPLETING_RETRY", 11.toByte())

        @JvmField
        val TOO_LATE_TO_CANCEL_STATE = OwnerKey("TOO_LATE_TO_CANCEL", 11.toByte())

        @JvmField
        val SEALED_STATE = OwnerKey("SEALED", 11.toByte())

        @JvmField
        val FALSE_OPTION = CancelOption(false)

        @JvmField
        val TRUE_OPTION = CancelOption(true)

        @JvmField
        val PRIMARY_COLOR_ATTRS = intArrayOf(R.attr.colorPrimary)

        @JvmField
        val PRIMARY_VARIANT_ATTRS = intArrayOf(R.attr.colorPrimaryVariant)

        /**
         * Emits every element received from [channel] to [collector].
         * When [consume] is set, the channel is cancelled afterwards, with the failure as cause if one occurred.
         */
        @JvmStatic
        suspend fun collectChannel(
            collector: ValueCollector<Any?>,
            channel: ReceiveChannel<Any?>,
            consume: Boolean
        ) {
            // A collector that already failed rethrows its error without touching the channel.
            if (collector is ThrowingFlowCollector) throw collector.error
            var exception: Throwable? = null
            try {
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (e: Throwable) {
                exception = e
                throw e
            } finally {
                if (consume) {
                    var cause: CancellationException? = null
                    if (exception is CancellationException) cause = exception
                    if (exception != null && cause == null) {
                        cause = CancellationException("Channel was consumed, consumer had failed")
                        cause.initCause(exception)
                    }
                    channel.cancel(cause)
                }
            }
        }

        /**
        * Compares String ignoring ASCII case.
        * @return true if strings are equal
        */
        @JvmStatic
        fun equalsIgnoreAsciiCase(
            first: String,
            second: String
        ): Boolean {
            val length = first.length

            if (first === second) return true
            if (length != second.length) return false

            for (i in 0 until length) {
                val a = first[i]
                val b = second[i]
                if (a != b) {
                    val c = ((a.code or 0x20) - 'a'.code).toChar()
                    if (c >= '\u001a'
                        || c != ((b.code or 0x20) - 'a'.code).toChar()
                    ) return false
                }
            }

            return true
        }

        /**
        * Prepares a statement for this connection, executes it, and closes it afterwards.
        */
        @JvmStatic
        fun executeAndClose(
            connection: DatabaseConnection,
            sql: String
        ) {
            val statement = connection.prepare(sql)
            try {
                statement.step()
            } finally {
                statement.close()
            }
        }

        /**
         * Attempts to get the absolute file path from a content URI.
         * 
         * For file:// URIs, extracts the path directly.
         * For content:// URIs, queries the content resolver for the _data column.
         * 
         * @param context Application context
         * @param uri The URI to extract path from
         * @return Absolute file path if available, null otherwise
         */
        @JvmStatic
        fun getFilePathFromUri(context: Context, uri: Uri): String? {
            // Handle file:// URIs directly
            if ("file" == uri.scheme) {
                return uri.path
            }

            // Try to query the _data column from MediaStore
            return try {
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                        if (columnIndex >= 0) {
                            cursor.getString(columnIndex)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                Log.e("UriUtils", "Failed to get absolute path", e)
                null
            }
        }

        /**
         * Formats a date range for display.
         * 
         * @param startDate Start timestamp (null if no start date)
         * @param endDate End timestamp (null if no end date)
         * @return DateRange with formatted strings
         */
        @JvmStatic
        fun formatDateRange(startDate: Long?, endDate: Long?): DateRange {
            if (startDate == null && endDate == null) {
                return DateRange(null, null)
            }

            if (startDate == null) {
                return DateRange(null, formatDateShort(endDate!!))
            }

            if (endDate == null) {
                return DateRange(formatDateShort(startDate), null)
            }

            val systemCalendar = DateFormats.todayCalendar()
            val startCalendar = DateFormats.utcCalendarOf(null).apply { timeInMillis = startDate }
            val endCalendar = DateFormats.utcCalendarOf(null).apply { timeInMillis = endDate }

            return if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
                if (startCalendar.get(Calendar.YEAR) == systemCalendar.get(Calendar.YEAR)) {
                    // Same year as today: month and day on both ends
                    DateRange(
                        formatMonthDay(startDate, Locale.getDefault()),
                        formatMonthDay(endDate, Locale.getDefault())
                    )
                } else {
                    // Same year, not the current one: year on end only
                    DateRange(
                        formatMonthDay(startDate, Locale.getDefault()),
                        formatYearMonthDay(endDate, Locale.getDefault())
                    )
                }
            } else {
                // Different years: both with year
                DateRange(
                    formatYearMonthDay(startDate, Locale.getDefault()),
                    formatYearMonthDay(endDate, Locale.getDefault())
                )
            }
        }

        /**
         * Formats a date for short display.
         * Shows month and day, adds year if the date is not in the current year.
         * 
         * @param timestamp Timestamp to format
         * @return Formatted date string
         */
        @JvmStatic
        fun formatDateShort(timestamp: Long): String {
            val systemCalendar = DateFormats.todayCalendar()
            val dateCalendar = DateFormats.utcCalendarOf(null).apply { timeInMillis = timestamp }

            return if (systemCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
                // Same year: month and day only
                formatMonthDay(timestamp, Locale.getDefault())
            } else {
                // Different year: with year
                formatYearMonthDay(timestamp, Locale.getDefault())
            }
        }

        /**
         * Determines file extension from MIME type.
         * TIFF variants are mapped to "tiff" explicitly.
         * 
         * @param mimeType MIME type string (may include parameters like charset)
         * @return File extension without dot, or null if unknown
         */
        @JvmStatic
        fun getFileExtension(mimeType: String): String? {
            // Strip parameters (e.g., "image/tiff;charset=binary" -> "image/tiff")
            val cleanMimeType = mimeType.split(";")[0].lowercase(Locale.ROOT)

            // Handle TIFF variants
            when (cleanMimeType) {
                "image/tiff", "image/tif", "application/tiff" -> return "tiff"
            }

            // Use Android's MimeTypeMap for other types
            val mimeTypeMap = MimeTypeMap.getSingleton()
            return mimeTypeMap.getExtensionFromMimeType(cleanMimeType)
        }

        /**
         * Formats a date as month and day only using the provided locale (e.g., "Nov 4").
         */
        @JvmStatic
        fun formatMonthDay(timestamp: Long, locale: Locale): String {
            val template = DateFormats.skeletonFormat("MMMd", locale)
            return template.format(Date(timestamp))
        }

        /**
         * Extract navigator name from @Navigator.Name annotation.
         *
         * @param kClass The navigator class looking for the annotation.
         * @return The navigator name, or null if no annotation is found.
         */
        @JvmStatic
        fun getNavigatorName(kClass: Class<*>): String? {
            val cache = NavigatorNameCache.names
            var name: String? = cache[kClass] as String?
            if (name == null) {
                val annotation = kClass.getAnnotation(Navigator.Name::class.java)
                name = annotation?.value
                if (name == null || name.isEmpty()) {
                    Logger2.failState("No @Navigator.Name annotation found for ${kClass.simpleName}")
                    return null
                }
                cache[kClass] = name
            }
            return name
        }

        /**
         * Formats a date as month, day and year using the provided locale (e.g., "Nov 4, 2024").
         */
        @JvmStatic
        fun formatYearMonthDay(timestamp: Long, locale: Locale): String {
            val template = DateFormats.skeletonFormat("yMMMd", locale)
            return template.format(Date(timestamp))
        }

        /**
         * Returns the index of a single-bit type.
         * @param type Bit identifier.
         * @return An index between 0 and 9 for valid types (FIRST until LAST).
         */
        @JvmStatic
        fun typeToIndex(type: Int): Int {
            when (type) {
                1 -> return 0
                2 -> return 1
                4 -> return 2
                8 -> return 3
                16 -> return 4
                32 -> return 5
                64 -> return 6
                128 -> return 7
                256 -> return 8
                512 -> return 9
                else -> {
                    Logger2.fail("type needs to be >= FIRST and <= LAST, type=$type")
                    return 0
                }
            }
        }

        /**
         * Get MIME type from filename based on extension
         */
        @JvmStatic
        fun getMimeType(filename: String): String? {
            if (filename.isBlank()) return null

            val lower = filename.lowercase(Locale.ROOT)

            // Special handling for TIFF files
            if (lower.endsWith(".tif") || lower.endsWith(".tiff")) {
                return "image/tiff"
            }

            // Special handling for BMP files
            if (lower.endsWith(".bmp")) {
                return "image/bmp"
            }

            // For other formats, use Android's MimeTypeMap
            val extension = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
            return if (extension.isNotEmpty()) {
                runCatching {
                    MimeTypeMap.getSingleton()?.getMimeTypeFromExtension(extension)
                }.getOrNull()
            } else {
                null
            }
        }

        /**
         * Checks the theme requirements of a component, then obtains its styled attributes.
         */
        @JvmStatic
        fun obtainStyledAttributesChecked(
            context: Context,
            attrs: AttributeSet?, set: IntArray,
            defStyleAttr: Int,
            defStyleRes: Int, vararg styles: Int
        ): TypedArray {
            checkMaterialTheme(context, attrs, defStyleAttr, defStyleRes)
            checkTextAppearance(context, attrs, set, defStyleAttr, defStyleRes, *styles)
            return context.obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes)
        }

        /**
         * Queries a content URI to extract the MediaStore ID and return a proper MediaStore URI.
         * 
         * @param context Application context
         * @param uri The URI to query
         * @return MediaStore URI if found, null otherwise
         */
        @JvmStatic
        fun queryMediaStoreId(context: Context, uri: Uri): Uri? {
            return try {
                context.contentResolver.query(
                    uri,
                    arrayOf(MediaStore.Images.Media._ID),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                        val targetId = if (idColumn >= 0) cursor.getLong(idColumn) else -1L
                        if (targetId > 0L) {
                            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, targetId)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                Log.e("UriUtils", "Failed to query MediaStore URI", e)
                null
            }
        }

        /**
         * Resolves a content URI to a writable MediaStore URI.
         * 
         * Handles:
         * - Android Documents URIs (com.android.providers.media.documents)
         * - Android picker URIs
         * - Vendor gallery URIs
         * - Regular MediaStore URIs (already resolved)
         * 
         * @param context Application context
         * @param uri The URI to resolve
         * @return Writable MediaStore URI, or original URI if resolution fails
         */
        @JvmStatic
        fun resolveUri(context: Context, uri: Uri): Uri {
            val uriString = uri.toString()
            
            // If already a regular MediaStore URI, return as-is
            if (uri.toString().startsWith("content://media/external/") || 
                uri.toString().startsWith("content://media/internal/")) {
                Log.d("UriUtils", "URI is already a writable MediaStore URI: $uri")
                return uri
            }

            // Handle Android Documents URIs (com.android.providers.media.documents/document/)
            if (uriString.contains("com.android.providers.media.documents")) {
                Log.d("UriUtils", "\uD83D\uDCE6 Attempting to resolve Documents URI: $uri")
                val resolved = try {
                    val docId = DocumentsContract.getDocumentId(uri)
                    Log.d("UriUtils", "Document ID: $docId")
                    val parts = docId.split(":")
                    if (parts.size == 2) {
                        val type = parts[0] // e.g., "image"
                        val mediaId = parts[1].toLongOrNull()
                        val baseUri = when (type) {
                            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> null
                        }
                        if (baseUri != null && mediaId != null) {
                            ContentUris.withAppendedId(baseUri, mediaId)
                        } else null
                    } else null
                } catch (e: Exception) {
                    Log.e("UriUtils", "Failed to resolve Documents URI", e)
                    null
                }
                
                if (resolved != null) {
                    Log.d("UriUtils", "\u2705 Resolved Documents URI to: $resolved")
                    return resolved
                }
            }

            // Handle picker URIs - STRATEGY 1: Extract ID from path segments
            if (uriString.contains("picker")) {
                Log.d("UriUtils", "\uD83D\uDCE6 Attempting to resolve picker URI: $uri")
                
                // Try the last path segment first; if it is not a number, use the last all-digit segment
                val lastSegment = uri.lastPathSegment
                val extractedId = if (lastSegment != null) {
                    try {
                        lastSegment.toLong()
                    } catch (e: NumberFormatException) {
                        uri.pathSegments
                            .asReversed()
                            .firstOrNull { it.all(Char::isDigit) }
                            ?.toLongOrNull()
                    }
                } else {
                    null
                }
                
                if (extractedId != null) {
                    val mediaStoreUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, extractedId)
                    Log.d("UriUtils", "\u2705 Resolved to MediaStore URI via ID extraction: $mediaStoreUri")
                    return mediaStoreUri
                }

                val queriedUri = queryMediaStoreId(context, uri)
                if (queriedUri != null) {
                    Log.d("UriUtils", "\u2705 Resolved to MediaStore URI via query: $queriedUri")
                    return queriedUri
                }
            }

            // Try resolving vendor gallery URIs by querying their ID
            Log.d("UriUtils", "\uD83D\uDCE6 Attempting to resolve vendor Gallery URI: $uri")
            val resolvedByPath = queryMediaStoreId(context, uri)
            if (resolvedByPath != null) {
                Log.d("UriUtils", "\u2705 Resolved vendor URI to: $resolvedByPath")
                return resolvedByPath
            }

            // FALLBACK: Try to get file path and query MediaStore by path
            val filePath = getFilePathFromUri(context, uri)
            if (filePath != null) {
                try {
                    context.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.Media._ID),
                        "${MediaStore.Images.Media.DATA} = ?",
                        arrayOf(filePath),
                        null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val targetId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                            val mediaStoreUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, targetId)
                            Log.d("UriUtils", "\u2705 Resolved via file path: $filePath -> $mediaStoreUri")
                            return mediaStoreUri
                        }
                    }
                } catch (e: Exception) {
                    Log.e("UriUtils", "Failed to query MediaStore by path: $filePath", e)
                }
            }

            // No resolution possible - return original URI
            Log.w("UriUtils", "\u26A0\uFE0F Could not resolve URI, returning original: $uri")
            return uri
        }

        @JvmStatic
        fun filterSupportedScanners(
            imageMimeTypes: List<String>,
            scanners: List<ScannerModelInfo>
        ): ArrayList<String> {
            val filtered = if (imageMimeTypes.isEmpty()) {
                scanners
            } else {
                scanners.filter { scanner ->
                    matchesFormats(imageMimeTypes, scanner.supportedFormats)
                }
            }
            return filtered.mapTo(ArrayList()) { it.name }
        }

        /**
         * Check if a scanner supports the requested image formats.
         *
         * Scanner matches if it supports ANY of the requested formats (OR logic),
         * not ALL formats. Uses exact match after normalization (case-insensitive,
         * trim, unify 'x'/'×' representation).
         */
        @JvmStatic
        fun matchesFormats(imageMimeTypes: List<String>, supportedFormats: List<String>?): Boolean {
            if (imageMimeTypes.isEmpty()) return true
            val scannerFormats = supportedFormats ?: return true
            if (scannerFormats.isEmpty()) return true

            // Scanner matches if ANY of the requested formats is in its supported list
            return imageMimeTypes.any { requestedFormat ->
                val normalizedRequested = normalizeSpec(requestedFormat)
                if (normalizedRequested.isEmpty()) return true
                scannerFormats.any { format ->
                    normalizeSpec(format) == normalizedRequested
                }
            }
        }

        @JvmStatic
        fun throwSqlError(code: Int, message: String) {
            val statusCode = "Error code: $code".plus(", message: $message")
            throw SQLException(statusCode)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun hmacAlgorithmName(hash: Enums.HashType): String {
            return when (hash) {
                Enums.HashType.SHA1 -> "HmacSha1"
                Enums.HashType.SHA384 -> "HmacSha384"
                Enums.HashType.SHA256 -> "HmacSha256"
                Enums.HashType.SHA512 -> "HmacSha512"
                Enums.HashType.SHA224 -> "HmacSha224"
                else -> throw NoSuchAlgorithmException("hash unsupported for HMAC: $hash")
            }
        }

        /**
         * Converts the given string to lower case, but only handles characters [A-Z].
         */
        @JvmStatic
        fun toLowerAscii(string: String): String {
            val length = string.length
            for (i in 0 until length) {
                val c = string[i]
                if (c in 'A'..'Z') {
                    val array = string.toCharArray()
                    for (j in i until length) {
                        val d = array[j]
                        if (d in 'A'..'Z') {
                            array[j] = (d.code xor 0x20).toChar()
                        }
                    }
                    return String(array)
                }
            }
            return string
        }

        /**
         * Converts the given string to upper case, but only handles characters [a-z].
         */
        @JvmStatic
        fun toUpperAscii(string: String): String {
            val length = string.length
            for (i in 0 until length) {
                val c = string[i]
                if (c in 'a'..'z') {
                    val array = string.toCharArray()
                    for (j in i until length) {
                        val d = array[j]
                        if (d in 'a'..'z') {
                            array[j] = (d.code xor 0x20).toChar()
                        }
                    }
                    return String(array)
                }
            }
            return string
        }

        /**
         * Unwraps a boxed state value; other values are returned unchanged.
         */
        @JvmStatic
        fun unwrapValue(value: Any?): Any? {
            return if (value is OllamaChatResponse) value.state else value
        }

        @JvmStatic
        fun getResultDescription(): String {
            val cfi = ResultStatusCodes.fromValue(6001)
            val resultStatus = ResultStatusCodes.statusOf(cfi)
            val memo = ResultStatusCodes.memoOf(cfi)
            val result = ""
            return formatResult(resultStatus, memo, result)
        }

        /**
         * 组装返回结果字符串
         *
         * @param resultStatus
         * @param memo
         * @param result
         * @return payStatus
         */
        @JvmStatic
        fun formatResult(resultStatus: Int, memo: String?, result: String?): String {
            return "resultStatus={" + resultStatus + "};memo={" +
                    memo + "};result={" + result + "}"
        }

        /**
         * 构造action
         *
         * @param type
         * @param method
         * @return
         * @throws JSONException
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun buildActionJson(type: String?, method: String?): JSONObject {
            val action = JSONObject()
            val actionParams = JSONObject()
            actionParams.put("type", type)
            actionParams.put("method", method)
            action.put("action", actionParams)
            return action
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun isGzipEnabled(nav: BasePlatformView): Boolean {
            val headers = nav.first as Map<String, List<String>>
            val gzipList = headers["msp-gzip"]
            return java.lang.Boolean.valueOf(if (gzipList == null) null else TextUtils.join(",", gzipList))
        }

        /**
         * 获取 SPU 显示名称
         * @param spu SPU 信息
         * @param skuId SKU id
         * @return 显示名称
         */
        @JvmStatic
        fun getSpuDisplayName(spu: LabStoreSpuDto, skuId: String): String {
            val sku = findSkuById(spu, skuId) ?: return spu.name
            // 获取可见的规格标签
            val specValues = sku.specValues ?: return spu.name
            if (specValues.isEmpty()) return spu.name
            val order = spu.specParamOrder
            val skuList: List<LabSkuInfoDto> = spu.skus?.takeIf { it.isNotEmpty() } ?: listOf(
                LabSkuInfoDto(
                    id = "display",
                    specValues = specValues,
                )
            )
            val filteredParamIds = SkuSpecFilter.visibleParamIds(
                skuList,
                order,
                emptySet(),
            )
            val specParts = filteredParamIds.mapNotNull { paramId ->
                val value = specValues[paramId]?.trim().orEmpty()
                if (value.isEmpty()) return@mapNotNull null
                if (paramId == "扫描仪型号") {
                    return@mapNotNull value
                }
                "$paramId：$value"
            }
            if (specParts.isEmpty()) return spu.name
            return "${spu.name}（${specParts.joinToString(", ")}）"
        }

        /**
         * 根据 SKU id 查找 SKU 信息
         * @param spu SPU 信息
         * @param skuId SKU id
         * @return SKU 信息，如果没找到返回 null
         */
        @JvmStatic
        fun findSkuById(spu: LabStoreSpuDto, skuId: String): LabSkuInfoDto? {
            return if (spu.isAddonServiceMulti) {
                spu.skus?.firstOrNull { it.id == skuId }
            } else {
                if (spu.skuId == skuId) {
                    LabSkuInfoDto(id = skuId, specValues = null, priceCents = spu.priceCents)
                } else {
                    null
                }
            }
        }

        /**
         * 根据 SPU ID 和 SKU ID 获取单价
         * @param allSpus 所有 SPU 列表
         * @param spuId SPU ID
         * @param skuId SKU ID
         * @return 单价（分），如果没找到则返回 null
         */
        @JvmStatic
        fun getUnitPriceCents(
            allSpus: List<LabStoreSpuDto>,
            spuId: String,
            isProBuyer: Boolean,
            skuId: String
        ): Int? {
            val spu = allSpus.firstOrNull { it.id == spuId } ?: return null
            val sku = findSkuById(spu, skuId) ?: return null
            return sku.unitPriceCentsForProBuyer(isProBuyer)
        }

        /**
         * 标准化规格格式：trim + 统一 'x' + lowercase
         */
        @JvmStatic
        fun normalizeSpec(spec: String): String {
            return spec.trim()
                .replace('×', 'x')
                .replace('X', 'x')
                .lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun checkMaterialTheme(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs, ThemeStyleables.THEME_ENFORCEMENT, defStyleAttr, defStyleRes)
            val isMaterialTheme =
                a.getBoolean(1, false)
            a.recycle()
            if (isMaterialTheme) {
                val isMaterialThemeValue = TypedValue()
                val resolved = context.theme.resolveAttribute(R.attr.isMaterialTheme, isMaterialThemeValue, true)
                val isMaterialThemeIsFalse =
                    isMaterialThemeValue.type == TypedValue.TYPE_INT_BOOLEAN && isMaterialThemeValue.data == 0
                if (!resolved || isMaterialThemeIsFalse) {
                    checkThemeAttrs(context, PRIMARY_VARIANT_ATTRS, "Theme.MaterialComponents")
                }
            }
            checkThemeAttrs(context, PRIMARY_COLOR_ATTRS, "Theme.AppCompat")
        }

        @JvmStatic
        fun checkPermissionOp(context: Context, permission: String): Int {
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            var packageName: String? = context.getPackageName()
            val mode: Int
            val checkResult = context.checkPermission(permission, pid, uid)
            if (checkResult == PackageManager.PERMISSION_DENIED) {
                return -1 // PackageManagerCompat.PERMISSION_DENIED
            } else {
                val op = AppOpsManager.permissionToOp(permission)
                if (op == null) {
                    return 0 // PackageManagerCompat.PERMISSION_GRANTED
                } else {
                    if (packageName == null) {
                        val packageNames = context.packageManager.getPackagesForUid(uid)
                        if (packageNames == null || packageNames.size <= 0) {
                            return -1 // PackageManagerCompat.PERMISSION_DENIED
                        }
                        packageName = packageNames[0]
                    }
                    val useExtraOpCheck: Boolean
                    if (android.os.Process.myUid() != uid) {
                        useExtraOpCheck = false
                    } else {
                        val pkg = context.packageName
                        useExtraOpCheck = Objects.equals(pkg, packageName)
                    }
                    if (!useExtraOpCheck) {
                        val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                        mode = appOpsManager!!.noteProxyOpNoThrow(op, packageName!!)
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                            val callingBinderUid = Binder.getCallingUid()

                            var tempMode = appOpsManager?.checkOpNoThrow(op,
                                callingBinderUid, packageName!!) ?: AppOpsManager.MODE_IGNORED
                            if (tempMode == AppOpsManager.MODE_ALLOWED) {
                                val opPackageName = PackageSignature.packageNameOf(context)
                                tempMode = appOpsManager?.checkOpNoThrow(op, uid,
                                    opPackageName) ?: AppOpsManager.MODE_IGNORED
                            }
                            mode = tempMode
                        } else {
                            val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                            mode = appOpsManager!!.noteProxyOpNoThrow(op, packageName!!)
                        }
                    }
                    return if (mode == AppOpsManager.MODE_ALLOWED)
                        0 // PackageManagerCompat.PERMISSION_GRANTED
                    else -2 // PackageManagerCompat.PERMISSION_HARD_DENIED
                }
            }
        }

        @JvmStatic
        fun checkTextAppearance(
            context: Context,
            attrs: AttributeSet?,
            set: IntArray,
            defStyleAttr: Int,
            defStyleRes: Int, vararg styles: Int
        ) {
            val attributeSet = context.obtainStyledAttributes(attrs, ThemeStyleables.THEME_ENFORCEMENT, defStyleAttr, defStyleRes)
            val enforceTextAppearance = attributeSet.getBoolean(2, false)
            if (!enforceTextAppearance) {
                attributeSet.recycle()
                return
            }
            var hasSpecifiedTextAppearance = false
            if (styles.isNotEmpty()) {
                val sysAttributeSet = context.obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes)
                hasSpecifiedTextAppearance = true
                run outer@{
                    for (style in styles) {
                        hasSpecifiedTextAppearance =
                            hasSpecifiedTextAppearance && sysAttributeSet.getResourceId(style, -1) != -1
                        if (!hasSpecifiedTextAppearance) {
                            return@outer
                        }
                    }
                }
                sysAttributeSet.recycle()
            } else {
                hasSpecifiedTextAppearance =
                    attributeSet.getResourceId(0, -1) != -1
            }
            attributeSet.recycle()
            if (!hasSpecifiedTextAppearance) {
                Logger2.fail("This component requires that you specify a valid TextAppearance attribute."
                        + " Update your app theme to inherit from Theme.MaterialComponents (or a descendant).")
            }
        }

        @JvmStatic
        fun checkThemeAttrs(context: Context, attrs: IntArray, msg: String) {
            val ta = context.obtainStyledAttributes(attrs)
            for (i in attrs.indices) {
                if (!ta.hasValue(i)) {
                    ta.recycle()
                    Logger2.fail("The style on this component requires your app theme to be $msg (or a descendant).")
                    return
                }
            }
            ta.recycle()
        }

        @JvmStatic
        fun clampFloat(v: Float, min: Float, max: Float): Float {
            if (v < min) {
                return min
            }
            if (v > max) {
                return max
            }
            return v
        }

        @JvmStatic
        fun clampInt(v: Int, min: Int, max: Int): Int {
            if (v < min) {
                return min
            }
            if (v > max) {
                return max
            }
            return v
        }

        /**
         * Closes [FileDescriptor] quietly.
         *
         * @param fd [FileDescriptor] to close.
         */
        @JvmStatic
        fun closeFdQuietly(fd: FileDescriptor?) {
            try {
                FileCloser.close(fd)
            } catch (ex: Exception) {
                Log.e("ExifInterfaceUtils", "Error closing fd.")
            } // ignore
        }

        @JvmStatic
        fun closeSilently(c: Closeable?) {
            if (c == null) return
            try {
                c.close()
            } catch (t: RuntimeException) {
                throw t
            } catch (e: Exception) {
                // ignore
            }
        }

        /**
         * HKDF key derivation.
         *
         * @param algo   the HMAC algorithm
         * @param input  input keying material
         * @param salt   optional salt value (a non-secret random value)
         * @param info   optional context and application specific information
         * @param length length of output keying material in bytes
         * @return output keying material
         */
        @JvmStatic
        @Throws(InvalidKeyException::class)
        fun hkdf(algo: String, input: ByteArray?, salt: ByteArray, info: ByteArray, length: Int): ByteArray? {
            val mac: Mac =
                (com.google.crypto.tink.subtle.EngineFactory.MAC.getInstance(algo) as Mac)
            if (length > 255 * mac.macLength) {
                ErrorLog.raise("size too large")
                return null
            }
            if (salt.isEmpty()) {
                mac.init(SecretKeySpec(ByteArray(mac.macLength), algo))
            } else {
                mac.init(SecretKeySpec(salt, algo))
            }
            val prk = mac.doFinal(input)
            val result = ByteArray(length)
            mac.init(SecretKeySpec(prk, algo))
            var currentT = ByteArray(0)
            var bytesCsr = 0
            var n: Byte = 1
            while (true) {
                mac.update(currentT)
                mac.update(info)
                mac.update(n)
                currentT = mac.doFinal()
                if (bytesCsr + currentT.size < length) {
                    System.arraycopy(currentT, 0, result, bytesCsr, currentT.size)
                    bytesCsr += currentT.size
                    n++
                } else {
                    System.arraycopy(currentT, 0, result, bytesCsr, length - bytesCsr)
                    break
                }
            }
            return result
        }

        @JvmStatic
        fun toLongArray(indicesObj: Serializable?): LongArray? {
            return if (indicesObj is IntArray) {
                LongArray(indicesObj.size) { i -> indicesObj[i].toLong() }
            } else {
                if (indicesObj is LongArray) indicesObj else null
            }
        }

        /**
         * Copies [numBytes] bytes from [in] to [out]; reports a failure if the input runs short.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyBytes(`in`: InputStream, out: OutputStream, numBytes: Int) {
            var remainingBytes = numBytes
            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
            while (remainingBytes > 0) {
                val len = `in`.read(buf, 0, minOf(remainingBytes, DEFAULT_BUFFER_SIZE))
                if (len != minOf(remainingBytes, DEFAULT_BUFFER_SIZE)) {
                    CoroutineCompletionHelper.fail("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                    break
                }
                remainingBytes -= len
                out.write(buf, 0, len)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(`in`: InputStream, out: OutputStream) {
            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val len = `in`.read(buf)
                if (len != -1) {
                    out.write(buf, 0, len)
                } else {
                    break
                }
            }
        }
    }

    /**
     * Sends an MSP HTTP request and returns the parsed response.
     *
     * @param j The BridgeSession containing payment context (may be null for some types).
     * @param context Application context.
     * @param tradeNo The request payload string.
     * @return Parsed [BasePlatformView] or null.
     */
    @Throws(IOException::class, JSONException::class)
    fun sendRequest(j: BridgeSession?, context: Context?, tradeNo: String
    ): BasePlatformView? {
        throw UnsupportedOperationException("library-internal: MspHelper.sendRequest")
    }

    /**
     * Sends an MSP packet (3-part binary protocol: params + key + encrypted data).
     *
     * @param j The BridgeSession with payment context.
     * @param context Application context.
     * @param tradeNo The request payload string.
     * @param mspUrl The MSP gateway URL.
     * @param isInit Whether this is the initial request; a returned public key then triggers one resend.
     * @return Parsed [BasePlatformView] or null.
     */
    @Throws(JSONException::class)
    fun sendPacket(j: BridgeSession?, context: Context?, tradeNo: String,
        mspUrl: String, isInit: Boolean
    ): BasePlatformView? {
        throw UnsupportedOperationException("library-internal: MspHelper.sendPacket")
    }

    /**
     * Builds the 'params' section of MSP requests.
     */
    @Throws(JSONException::class)
    fun buildParams(j: BridgeSession?, params: HashMap<String, String>, userInfo: HashMap<String, String>): String {
        throw UnsupportedOperationException("library-internal: MspHelper.buildParams")
    }

    /**
     * Builds the HTTP headers for MSP requests.
     */
    fun buildHeaders(gzip: Boolean, tradeNo: String?): HashMap<String, String> {
        throw UnsupportedOperationException("library-internal: MspHelper.buildHeaders")
    }

    /**
     * Builds the body content for MSP packets.
     */
    fun buildRequestBody(j: BridgeSession?, tradeNo: String?, paramJson: JSONObject?): String {
        throw UnsupportedOperationException("library-internal: MspHelper.buildRequestBody")
    }

    /**
     * Builds the 'data' JSON from params and userInfo maps.
     */
    @Throws(JSONException::class)
    fun buildJsonData(j: BridgeSession?, params: HashMap<String, String>, userInfo: HashMap<String, String>): String {
        val data = JSONObject()
        val dataChildJsonParams = JSONObject()
        for (key in params.keys) {
            dataChildJsonParams.put(key, params.get(key))
        }
        val dataChildJson = JSONObject()
        for (key in userInfo.keys) {
            dataChildJson.put(key, userInfo.get(key))
        }
        dataChildJsonParams.put("params", dataChildJson)

        data.put("data", dataChildJsonParams)
        return data.toString()
    }
}
