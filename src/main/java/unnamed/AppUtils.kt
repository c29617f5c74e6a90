/*
 * Gathers app-wide helpers in one object: a size-capped log file, in-memory gzip, theme-overlay
 * context wrapping, an emoji metadata reader for font buffers, device snapshots, bar-pattern
 * drawing, order-status and error-message normalization, and Compose gates for dialogs. Logging
 * depends on the shared fields logDir, logFileName and logHeader, which must be set before
 * writeLogLines or logThrowable write anything, and logThrowable feeds writeLogLines. Drawing runs
 * from drawBarPair or drawBarsScaled into drawBarsToBitmap or drawBars, and drawBarsToBitmap fills
 * bitmap pixels through fillCoveredPixels or falls back to the canvas. SafeDialog,
 * WindowSafeOverlay and DeviceKickedDialog compose their content only while
 * rememberWindowSafeForDialog, which combines lifecycle state with isActivityValid, returns true.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.Debug
import android.util.AttributeSet
import android.view.WindowManager
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.work.WorkManager
import com.selrotec.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.Buffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

object AppUtils {

    /** The local catalog cursor that [cursor] spells, or null. */
    fun parseLocalCursor(cursor: String?): CatalogPaging.LocalCursor? = CatalogPaging.parse(cursor)

    /**
     * Directory of the log file; writeLogLines creates it, with any missing parents, when it does
     * not exist.
     */
    @JvmField
    var logDir: String = ""

    /**
     * File name inside logDir; while it is empty, writeLogLines writes nothing.
     */
    @JvmField
    var logFileName: String = ""

    /**
     * Text that starts every log line; an empty header also turns writing off.
     */
    @JvmField
    var logHeader: String = ""

    @Volatile
    @JvmField
    var logWriteCount: Int = 0

    /**
     * Read by wrapWithStyles: index 0 is the platform theme attribute, and index 1 is the app's
     * own theme attribute, used only when index 0 resolves to 0.
     */
    @JvmField
    val themeAttrs = intArrayOf(android.R.attr.theme, R.attr.theme)

    /**
     * Single attribute whose resource id decides whether wrapWithStyles wraps the context at all.
     */
    @JvmField
    val overlayThemeAttrs = intArrayOf(R.attr.materialThemeOverlay)

    @JvmField
    val lock: Any = Any()

    /**
     * Checked before each write: when the current file length plus the new line would go past it,
     * the file is truncated and restarts with that line.
     */
    private const val MAX_BYTE_SIZE = 51200L // 50 KB

    /**
     * Throws on the first null among the first count entries, naming its index; a count larger
     * than args.size throws ArrayIndexOutOfBoundsException instead.
     */
    fun requireNonNullArgs(count: Int, args: Array<out Any?>) {
        for (i in 0 until count) {
            if (args[i] == null) {
                throw NullPointerException("at index $i")
                break
            }
        }
    }

    /**
     * Builds one line as the header, then ", " before each entry, then a newline; header "H" with
     * entries ["a", "b"] gives "H, a, b\n".
     */
    @Synchronized
    fun writeLogLines(logs: ArrayList<String>) {
        // An empty name or header means logging is not set up, so the call returns without
        // touching the disk.
        if (logFileName.isEmpty() || logHeader.isEmpty()) return
        val content = StringBuffer()
        content.append(logHeader)
        for (log_line in logs) {
            content.append(", " + log_line)
        }
        content.append("\n")
        try {
            val dir = File(logDir)
            if (!dir.exists()) dir.mkdirs()
            val f = File(logDir, logFileName)
            if (!f.exists()) f.createNewFile()
            // Adds the line's character count to the file size in bytes; with 51000 bytes on disk
            // and a 300-character line the sum is 51300, which is above the cap, so the file is
            // overwritten rather than appended.
            val currentBytes = f.length()
                val w: FileWriter = if (content.length + currentBytes <= MAX_BYTE_SIZE) {
                    // 仍有余量，追加
                    FileWriter(f, true)
                } else {
                    // 超过上限，覆盖写入
                    FileWriter(f)
                }
                // use closes the writer even when write throws; any exception then reaches the
                // catch below and is dropped.
                w.use {
                    it.write(content.toString())
                    it.flush()
                }
        } catch (e: Exception) {
            // 日志写入失败不打断业务
        }
    }

    /**
     * Compresses the whole array in memory by copying it through a 4 KB buffer into a
     * GZIPOutputStream; an empty input still yields a complete gzip stream with its header and
     * trailer.
     */
    @Throws(IOException::class)
    fun gzip(bytes: ByteArray): ByteArray {
        var reader: ByteArrayInputStream? = null
        var byteArrayOutput: ByteArrayOutputStream? = null
        var gzipOutput: GZIPOutputStream? = null
        try {
            reader = ByteArrayInputStream(bytes)
            byteArrayOutput = ByteArrayOutputStream()

            /* use default block size to compress array of bytes */
            gzipOutput = GZIPOutputStream(byteArrayOutput)

            // read the uncompressed bytes from the input stream
            // and place them in the compressed output stream
            val buffer = ByteArray(4096)
            var len = 0
            // also stores each read count in len before the -1 end test, so every chunk is written
            // with its real length.
            while (reader.read(buffer).also { len = it } != -1) gzipOutput.write(buffer, 0, len)
            gzipOutput.flush()

            // tell the compressor there are no more bytes to compress
            gzipOutput.finish()

            // Read after finish so the returned bytes include the gzip trailer; closing the
            // streams afterwards does not change this array.
            return byteArrayOutput.toByteArray()
        } finally {
            // close the streams, ignoring failures
            try {
                // Each close has its own try, so one failing close cannot stop the others from
                // running.
                reader?.close()
            } catch (e: Exception) {
            }
            try {
                byteArrayOutput?.close()
            } catch (e: Exception) {
            }
            try {
                gzipOutput?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Decompresses a gzip byte array into bytes.
     */
    @Throws(IOException::class)
    fun gunzip(compressedBytes: ByteArray): ByteArray {
        // The streams start as null so the finally block closes only those that were created;
        // input that is not gzip makes the GZIPInputStream constructor throw IOException, which
        // reaches the caller after cleanup.
        var byteArrayOutput: ByteArrayOutputStream? = null
        var compressionReader: GZIPInputStream? = null
        var byteArrayStream: ByteArrayInputStream? = null
        try {
            // create input stream from the array of compressed bytes
            byteArrayStream = ByteArrayInputStream(compressedBytes)

            // Create a gzip input stream that can read from the compressed byte input stream
            compressionReader = GZIPInputStream(byteArrayStream)

            // Create a buffer for the stream
            val buffer = ByteArray(4096)
            var bytesRead: Int

            // Create an output stream to gather the uncompressed data
            byteArrayOutput = ByteArrayOutputStream()

            // As long as there are more decompressed bytes
            while (compressionReader.read(buffer, 0, 4096).also { bytesRead = it } != -1) {
                // Write those bytes to the output stream
                byteArrayOutput.write(buffer, 0, bytesRead)
            }
            byteArrayOutput.flush()
            return byteArrayOutput.toByteArray()
        } finally {
            // Close the streams, ignoring failures
            try {
                byteArrayOutput?.close()
            } catch (e: Exception) {
            }
            try {
                compressionReader?.close()
            } catch (e: Exception) {
            }
            try {
                byteArrayStream?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Turns the throwable into its full stack-trace text, causes included, and passes it as one
     * entry to writeLogLines, so nothing is written unless the log fields are set.
     */
    @Synchronized
    fun logThrowable(throwable: Throwable?) {
        val body__ = ArrayList<String>()
        // A null throwable still writes a line made of the header, ", " and nothing after it.
        val log_line_stack = if (throwable != null) {
            val sw = StringWriter()
            // The stack trace contains newlines, so one logged throwable spans several lines of
            // the file, and writeLogLines adds the final newline.
            throwable.printStackTrace(PrintWriter(sw))
            sw.toString()
        } else {
            ""
        }
        body__.add(log_line_stack)
        writeLogLines(body__)
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection with an empty default, so
     * an unset key yields an empty string; any reflection failure also yields an empty string
     * rather than null.
     */
    fun getSystemProperty(key: String): String? {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            systemProperties.getMethod("get", String::class.java, String::class.java)
                .invoke(systemProperties, key, "") as String?
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same as wrapWithStyles with no extra style attributes, so only the overlay and the base
     * theme are applied.
     */
    fun wrapWithOverlayTheme(context: Context, attrs: AttributeSet?, layoutRes: Int, defStyleRes: Int): Context {
        return wrapWithStyles(context, attrs, layoutRes, defStyleRes, intArrayOf())
    }

    /**
     * Returns a ContextThemeWrapper that carries the overlay resolved from attrs, layoutRes and
     * defStyleRes, or the context unchanged when no overlay is set or the context already wraps
     * that same overlay.
     */
    fun wrapWithStyles(context: Context, attrs: AttributeSet?, layoutRes: Int, defStyleRes: Int, scrollbarStyles: IntArray): Context {
        val overlayArray = context.obtainStyledAttributes(attrs, overlayThemeAttrs, layoutRes, defStyleRes)
        val themeOverlay: Int = overlayArray.getResourceId(0, 0)
        overlayArray.recycle()
        // Keeps a view that is inflated again inside a context already carrying this overlay from
        // being wrapped a second time.
        val alreadyInflatedWithThemeOverlay = context is ContextThemeWrapper && context.themeResId == themeOverlay
        if (themeOverlay != 0 && !alreadyInflatedWithThemeOverlay) {
            var newContext: Context = ContextThemeWrapper(context, themeOverlay)
            // One id per requested attribute, 0 where the attribute is unset; an empty request
            // leaves this array empty and skips the lookup.
            val scrollbarStyleIds = IntArray(scrollbarStyles.size)
            if (scrollbarStyles.isNotEmpty()) {
                val ta = context.obtainStyledAttributes(attrs, scrollbarStyles, layoutRes, defStyleRes)
                for (i in scrollbarStyles.indices) {
                    scrollbarStyleIds[i] = ta.getResourceId(i, 0)
                }
                ta.recycle()
            }
            for (styleId in scrollbarStyleIds) {
                if (styleId != 0) {
                    // force=true lets these styles replace values already in the wrapper's theme;
                    // they are applied before the base theme, so the base theme's values win on
                    // any clash.
                    newContext.theme.applyStyle(styleId, true)
                }
            }
            // Read from the original context with no style defaults, so only a theme set on the
            // view itself, or one that its attrs resolve to, is found.
            val ta = context.obtainStyledAttributes(attrs, themeAttrs)

            var baseThemeRes = ta.getResourceId(0, 0)
            val appTheme = ta.getResourceId(1, 0)

            ta.recycle()
            // The platform attribute takes priority, the app attribute is the fallback, and
            // nothing is applied when both are 0.
            if (baseThemeRes == 0) baseThemeRes = appTheme
            if (baseThemeRes != 0) newContext.theme.applyStyle(baseThemeRes, true)
            return newContext
        }
        return context
    }

    /**
     * Reads the emoji metadata table from a font file: finds the 'meta' table,
     * then the 'Emji' or 'emji' data block inside it.
     */
    fun readMetadata(mappedBuffer: MappedByteBuffer): EmojiMetadataTable? {
        // duplicate gives its own position and byte order, so the caller's mapped buffer stays
        // where it was; the returned table keeps this duplicate.
        val buffer = mappedBuffer.duplicate()
        buffer.order(ByteOrder.BIG_ENDIAN)
        (buffer as Buffer).position(buffer.position() + 4)
        // Skips the 4-byte version of the OpenType offset table and reads the table count as an
        // unsigned 16-bit value; a count above 100 is rejected as invalid.
        val tableCount = buffer.short.toInt() and 0xffff
        if (tableCount <= 100) {
            (buffer as Buffer).position(buffer.position() + 6)
            // Each table record is 16 bytes: a tag, a checksum that is skipped, an offset and a
            // length that is skipped; -1 means no meta table was found.
            var metaOffset = -1L
            for (index in 0 until tableCount) {
                val tag = buffer.int
                (buffer as Buffer).position(buffer.position() + 4)
                val offset = buffer.int.toLong() and 0xffffffffL
                (buffer as Buffer).position(buffer.position() + 4)
                // 'meta'
                if (tag == 1835365473) {
                    metaOffset = offset
                    break
                }
            }
            if (metaOffset != -1L) {
                // Record offsets count from the start of the file, so the position moves forward
                // by the gap between that offset and where the scan stopped.
                val skip = (metaOffset - buffer.position()).toInt()
                (buffer as Buffer).position(buffer.position() + skip)
                (buffer as Buffer).position(buffer.position() + 12)
                // After 12 header bytes comes the number of data maps, read as unsigned; each map
                // holds a tag, an offset from the meta table start and a length.
                val groupCount = buffer.int.toLong() and 0xffffffffL
                var index = 0
                while (index < groupCount) {
                    val tag = buffer.int
                    val offset = buffer.int.toLong() and 0xffffffffL
                    // The length is read only to move past it.
                    buffer.int
                    // 'Emji' / 'emji'
                    if (tag != 1164798569 && tag != 1701669481) {
                        index++
                        continue
                    }
                    (buffer as Buffer).position((offset + metaOffset).toInt())
                    val table = EmojiMetadataTable()
                    // The emoji data is little-endian, so the byte order switches only after a
                    // matching block is found.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    // The block's first int is the offset from the block start to the root; a
                    // block at 1000 whose first int is 12 puts the root at 1012.
                    val rootOffset = buffer.getInt(buffer.position())
                    val root = buffer.position() + rootOffset
                    table.buffer = buffer
                    table.tablePosition = root
                    // The root begins with a signed offset back to its vtable, so subtracting it
                    // gives the vtable start, whose first short is the vtable size.
                    val vtableStart = root - buffer.getInt(root)
                    table.vtableStart = vtableStart
                    table.vtableSize = buffer.getShort(vtableStart).toInt()
                    return table
                }
            }
            // Reached when there is no meta table or no matching data block; Failures.raise is
            // called before null is returned.
            Failures.raise("Cannot read metadata.")
            return null
        }
        // Reached when the table count is above 100.
        Failures.raise("Cannot read metadata.")
        return null
    }

    /** The flow as a state flow in [scope], started by [started] and holding [initialValue] until the first value. */
    fun shareAsState(flow: Flow<Any?>, scope: CoroutineScope, started: SharingStarted, initialValue: Any?): StateFlow<Any?> =
        flow.stateIn(scope, started, initialValue)

    /**
     * Takes one snapshot of memory, display and build data: heap figures are MiB doubles rounded
     * to two decimals, and system memory figures are whole MiB with the fraction dropped.
     */
    fun collectDeviceInfo(context: Context): RuntimeSnapshot {
        val applicationContext = context.applicationContext
        val runtime = Runtime.getRuntime()
        // 1048576 is the number of bytes in a MiB, so a maxMemory of 268435456 bytes gives 256.0.
        val maxHeapMb = runtime.maxMemory() / 1048576.0
        val usedHeapMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0
        val nativeHeapMb = Debug.getNativeHeapAllocatedSize() / 1048576.0
        val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        val availMemMb = info.availMem / 1048576L
        val totalMemMb = info.totalMem / 1048576L
        val displayMetrics = applicationContext.resources.displayMetrics
        val isLowRamDevice = manager.isLowRamDevice
        val securityPatch = Build.VERSION.SECURITY_PATCH
        // Arguments are positional and must follow the RuntimeSnapshot constructor's order;
        // rounding turns 123.456789 into 12345.6789 after multiplying by 100, then 12346, then
        // 123.46.
        return RuntimeSnapshot(
            (maxHeapMb * 100.0).roundToInt() / 100.0,
            (usedHeapMb * 100.0).roundToInt() / 100.0,
            (nativeHeapMb * 100.0).roundToInt() / 100.0,
            availMemMb,
            totalMemMb,
            info.lowMemory,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            displayMetrics.densityDpi,
            Build.SUPPORTED_ABIS.joinToString(","),
            Build.VERSION.SDK_INT,
            isLowRamDevice
        )
    }

    /**
     * Draws 31 equal cells across the width in two stacked rows, the upper row from
     * BarPattern.baseBars and the lower row from barsFor(first, second, value, leftSide); cell i
     * is black when its set contains i and color otherwise.
     */
    fun drawBars(
        canvas: Canvas, left: Float, top: Float, width: Float, height: Float,
        value: Int, leftSide: Boolean, color: Int, first: String?, second: String?
    ) {
        val baseBars: Set<Int> = BarPattern.baseBars
        val bars: Set<Int> = BarPattern.barsFor(first, second, value, leftSide)
        // upper part takes 13/22 of the height
        val upperHeight = 0.59090906f * height
        // The lower row takes the remaining height, so the two rows together fill exactly height.
        val lowerHeight = height - upperHeight
        val paint = Paint()
        // Antialiasing and filtering are off, so neighbouring cells meet at hard edges with no
        // blended seam.
        paint.isAntiAlias = false
        paint.isFilterBitmap = false
        for (i in 1 until 32) {
            // Cell i runs from (i-1)/31 to i/31 of the width; with width 124 and left 0, cell 1
            // covers 0 to 4 and cell 31 covers 120 to 124.
            val barLeft = (i - 1) * width / 31.0f + left
            val barRight = i * width / 31.0f + left
            paint.color = if (baseBars.contains(i)) Color.BLACK else color
            canvas.drawRect(barLeft, top, barRight, top + upperHeight, paint)
        }
        val lowerTop = top + upperHeight
        for (i in 1 until 32) {
            val barLeft = (i - 1) * width / 31.0f + left
            val barRight = i * width / 31.0f + left
            paint.color = if (bars.contains(i)) Color.BLACK else color
            canvas.drawRect(barLeft, lowerTop, barRight, lowerTop + lowerHeight, paint)
        }
    }

    /**
     * Sizes the bars at 124 by 22 units times scale, centred at x = centerX*scale and y =
     * 339*scale + offsetY; scale 2 gives a 248 by 44 box whose top is 678 - 22 + offsetY, that is
     * 656 + offsetY, and barColor is packed to an ARGB int.
     */
    fun drawBarsScaled(
        canvas: Canvas, offsetY: Float, centerX: Float, scale: Float, value: Int, leftSide: Boolean,
        colors: BarColors, first: String?, second: String?
    ) {
        val width = scale * 124.0f
        val height = scale * 22.0f
        drawBars(
            canvas, centerX * scale - width / 2.0f, 339.0f * scale + offsetY - height / 2.0f, width, height,
            value, leftSide, colors.barColor.toArgb(), first, second
        )
    }

    /**
     * Paints the same two-row pattern into the bitmap's pixels when bitmap, coverage and a
     * positive scale are all present; otherwise it draws on canvas through drawBars, so canvas is
     * used only in that fallback.
     */
    fun drawBarsToBitmap(
        canvas: Canvas, bitmap: Bitmap?, scale: Float, coverage: ((Float, Float) -> Float)?,
        left: Float, top: Float, width: Float, height: Float,
        value: Int, leftSide: Boolean, color: Int, first: String?, second: String?
    ) {
        if (bitmap != null && coverage != null && scale > 0.0f) {
            val baseBars: Set<Int> = BarPattern.baseBars
            val bars: Set<Int> = BarPattern.barsFor(first, second, value, leftSide)
            val upperHeight = 0.59090906f * height
            val lowerHeight = height - upperHeight
            for (i in 1 until 32) {
                // Cell rectangles are in bitmap pixels; fillCoveredPixels divides pixel centres by
                // scale before calling coverage, so coverage works in unscaled units.
                fillCoveredPixels(
                    bitmap, scale, coverage, (i - 1) * width / 31.0f + left, top, i * width / 31.0f + left,
                    top + upperHeight, if (baseBars.contains(i)) Color.BLACK else color
                )
            }
            val lowerTop = top + upperHeight
            for (i in 1 until 32) {
                fillCoveredPixels(
                    bitmap, scale, coverage, (i - 1) * width / 31.0f + left, lowerTop, i * width / 31.0f + left,
                    lowerTop + lowerHeight, if (bars.contains(i)) Color.BLACK else color
                )
            }
            // Returning here keeps the canvas fallback below from drawing a second copy.
            return
        }
        drawBars(canvas, left, top, width, height, value, leftSide, color, first, second)
    }

    /**
     * Treats rect as a 360 by 240 design space and places two blocks centred at design y 284, the
     * left-side block at design x 101 and the right-side block at x 284; a 720 by 480 rect gives
     * scale 2, blocks of 248 by 44, and a left block starting at rect.left + 202 - 124 = rect.left
     * + 78.
     */
    fun drawBarPair(
        canvas: Canvas, rect: RectF, value: Int, color: Int, first: String?, second: String?,
        bitmap: Bitmap?, scale: Float, coverage: ((Float, Float) -> Float)?
    ) {
        val scaleX = rect.width() / 360.0f
        val scaleY = rect.height() / 240.0f
        // An empty or inverted rect gives a scale of zero or less, and nothing is drawn.
        if (!(scaleX <= 0.0f) && !(scaleY <= 0.0f)) {
            val width = scaleX * 124.0f
            val height = scaleY * 22.0f
            val left = rect.left
            val centerY = scaleY * 284.0f + rect.top
            val halfWidth = width / 2.0f
            val top = centerY - height / 2.0f
            drawBarsToBitmap(canvas, bitmap, scale, coverage, 101.0f * scaleX + left - halfWidth, top, width, height, value, true, color, first, second)
            drawBarsToBitmap(canvas, bitmap, scale, coverage, scaleX * 284.0f + left - halfWidth, top, width, height, value, false, color, first, second)
        }
    }

    /**
     * Prefers the code, trimmed and upper-cased with the root locale so that case mapping does not
     * depend on the device language, which turns " placed " into "PLACED"; only a null or blank
     * code falls through to the label table, and an unknown label gives null.
     */
    fun resolveOrderStatus(code: String?, label: String?): String? {
        val normalizedCode = (code?.trim() ?: "").uppercase(Locale.ROOT)
        if (normalizedCode.isNotEmpty()) {
            return normalizedCode
        }
        return when (label?.trim()) {
            "冲洗中" -> "DEVELOPING"
            "已下单" -> "PLACED"
            "已作废" -> "VOIDED"
            "已寄卷" -> "SHIPPED"
            "已确认" -> "CONFIRMED"
            "已签收" -> "RECEIVED"
            "已返图" -> "RETURNED"
            "待支付" -> "PENDING_PAYMENT"
            "扫描中" -> "SCANNING"
            else -> null
        }
    }

    /**
     * Fills, row by row, the pixels of the given rectangle whose [coverage] at the pixel center is at least 0.5.
     */
    fun fillCoveredPixels(
        bitmap: Bitmap, scale: Float, coverage: (Float, Float) -> Float,
        left: Float, top: Float, right: Float, bottom: Float, color: Int
    ) {
        // Clamps the rectangle to the bitmap and widens it to whole pixels: a left of 3.7 starts
        // at column 3 and a right of 8.2 ends at column 8, so every pixel the rectangle touches is
        // tested.
        val startX = max(0, floor(left).toInt())
        val endX = min(bitmap.width - 1, ceil(right).toInt() - 1)
        val startY = max(0, floor(top).toInt())
        val endY = min(bitmap.height - 1, ceil(bottom).toInt() - 1)
        if (startX <= endX && startY <= endY) {
            val rowWidth = endX - startX + 1
            // One row buffer is reused for all rows; each setPixels copies only indices of the
            // current run, which were just written, so values left over from earlier rows are
            // never copied.
            val row = IntArray(rowWidth)
            for (y in startY..endY) {
                var runStart = -1
                for (i in 0 until rowWidth) {
                    // Samples coverage at the pixel centre in unscaled units; pixel column 10 at
                    // scale 2 is sampled at x = 10.5 / 2 = 5.25.
                    val covered = coverage((startX + i + 0.5f) / scale, (y + 0.5f) / scale)
                    // The value is clamped to 0..1 before the 0.5 threshold, so values outside
                    // that range count as full or empty.
                    if (min(1.0f, max(0.0f, covered)) >= 0.5f) {
                        row[i] = color
                        if (runStart < 0) {
                            runStart = i
                        }
                    } else if (runStart >= 0) {
                        // Writes the finished run in one call with stride rowWidth; a run from
                        // index 2 that ends when index 5 is uncovered writes 3 pixels starting at
                        // column startX + 2.
                        bitmap.setPixels(row, runStart, rowWidth, startX + runStart, y, i - runStart, 1)
                        runStart = -1
                    }
                }
                // A run that reaches the end of the row is written here, because no uncovered
                // pixel follows to close it.
                if (runStart >= 0) {
                    bitmap.setPixels(row, runStart, rowWidth, startX + runStart, y, rowWidth - runStart, 1)
                }
            }
        }
    }

    /**
     * Returns the index of the named column; when the column is not found, it collects every
     * column name from the cursor and passes them with the name to Errors.failJoined.
     */
    @JvmStatic
    fun getColumnIndexOrThrow(statement: DbCursor, name: String): Int {
        val index = SelrotecHelpers.findColumnIndex(statement, name)
        if (index >= 0) {
            return index
        }
        val columnCount = statement.getColumnCount()
        val columnNames = ArrayList<String>(columnCount)
        for (i in 0 until columnCount) {
            columnNames.add(statement.getColumnName(i))
        }
        Errors.failJoined("Column '", name, "' does not exist. Available columns: [", columnNames.joinToString(), 93)
        return 0
    }

    /**
     * True when the normalized code is VOIDED or the trimmed label is the voided label; unlike
     * resolveOrderStatus, another non-blank code does not stop the label check, so code "PLACED"
     * with the voided label still gives true.
     */
    fun isOrderVoided(code: String?, label: String?): Boolean {
        val normalizedCode = (code?.trim() ?: "").uppercase(Locale.ROOT)
        if (normalizedCode == "VOIDED") {
            return true
        }
        return (label?.trim() ?: "") == "已作废"
    }

    /**
     * Replaces each %s in turn with the next argument's text; extra arguments go in brackets and
     * extra placeholders stay as they are, so ("a %s b %s", 1) gives "a 1 b %s" and ("x", 1, 2)
     * gives "x [1, 2]".
     */
    fun lenientFormat(template: String, vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val values = args as Array<Any?>
        for (index in values.indices) {
            val arg = values[index]
            // A null argument becomes the text null; a toString that throws is logged and replaced
            // by a marker holding the class name, identity hash and exception class, so bad
            // arguments do not make formatting fail.
            values[index] = if (arg == null) {
                "null"
            } else {
                try {
                    arg.toString()
                } catch (e: Exception) {
                    val objectToString = arg.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(arg))
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                    "<$objectToString threw ${e.javaClass.name}>"
                }
            }
        }
        // Reserves about 16 characters per argument plus the template length to avoid most
        // regrowth.
        val builder = StringBuilder(values.size * 16 + template.length)
        var templateStart = 0
        var i = 0
        while (i < values.size) {
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(template, templateStart, placeholderStart)
            builder.append(values[i])
            // Moves past both placeholder characters so the next search starts after them.
            templateStart = placeholderStart + 2
            i++
        }
        builder.append(template, templateStart, template.length)
        // arguments without a placeholder are appended in square brackets
        if (i < values.size) {
            builder.append(" [")
            builder.append(values[i])
            for (j in i + 1 until values.size) {
                builder.append(", ")
                builder.append(values[j])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * Checks whether the name, without its extension, is a UUID in 8-4-4-4-12 hex form.
     */
    fun isUuid(fileName: String?): Boolean {
        // Null or blank input gives false; only the last extension is removed, so "x.tar.gz" is
        // checked as "x.tar".
        val trimmed = fileName?.trim() ?: ""
        if (trimmed.isNotEmpty()) {
            val baseName = trimmed.substringBeforeLast('.', trimmed)
            // 36 is 32 hex digits plus four hyphens; any other length fails before scanning.
            if (baseName.length == 36) {
                val groupLengths = intArrayOf(8, 4, 4, 4, 12)
                var pos = 0
                for (group in 0 until 5) {
                    val groupLength = groupLengths[group]
                    if (group > 0) {
                        if (pos >= baseName.length || baseName[pos] != '-') {
                            return false
                        }
                        pos++
                    }
                    val end = groupLength + pos
                    if (end > baseName.length) {
                        return false
                    }
                    while (pos < end) {
                        val ch = baseName[pos]
                        // Hex digits may be upper or lower case, and the two may be mixed.
                        if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F')) {
                            return false
                        }
                        pos++
                    }
                    pos = end
                }
                // With the length fixed at 36 and all five groups consumed, pos is 36 here, so
                // passing every group means a match.
                if (pos == baseName.length) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A malformed id makes UUID.fromString throw IllegalArgumentException before anything is
     * cancelled.
     */
    fun cancelWork(workManager: WorkManager, workId: String) {
        workManager.cancelWorkById(UUID.fromString(workId))
    }

       /**
        * Blank input gets the generic message, network-like text gets the short network message
        * and parser-like text gets the generic message; anything else comes back trimmed.
        * isRetryableError compares against these exact literals, so a change here has to be made
        * there too.
        */
       fun normalizeErrorMessage(rawMessage: String?): String {
           if (rawMessage.isNullOrBlank()) {
               return "网络异常或服务器暂时不可用，请稍后重试"
           }
           val trimmed = rawMessage.trim()

           return when {
               // 网络相关错误
               isNetworkErrorMessage(trimmed) -> "网络连接失败"
               // JSON 解析错误（尽量不要直接把“非 JSON”错误透出给用户）
               isJsonParseError(trimmed) -> "网络异常或服务器暂时不可用，请稍后重试"
               else -> trimmed
           }
       }

       /**
        * Retryable when there is no raw message, when the raw text looks like a network error, or
        * when the normalized text is one of the two fixed messages, so a blank raw message,
        * normalized to the generic text, is retryable as well.
        */
       fun isRetryableError(rawMessage: String?, normalizedMessage: String): Boolean {
           if (rawMessage == null) return true

           // 网络异常
           if (isNetworkErrorMessage(rawMessage)) return true

           // 统一返回的用户提示（含解析类），允许重试
           if (normalizedMessage == "网络异常或服务器暂时不可用，请稍后重试") return true
           if (normalizedMessage == "网络连接失败") return true

           return false
       }
       /**
        * Null or blank is never a network error; the fixed network message also counts, so text
        * already normalized can be passed back in.
        */
       fun isNetworkErrorMessage(message: String?): Boolean {
           if (message.isNullOrBlank()) return false
           // 统一的用户可读提示优先
           if (message == "网络连接失败") return true

           // Matching is by substring after lowercasing, so any message that contains "timeout",
           // such as "Read timeout", counts as a network error.
           val lower = message.lowercase()
           return lower.contains("unable to resolve host") ||
                   lower.contains("unknownhost") ||
                   lower.contains("failed to connect") ||
                   lower.contains("connection refused") ||
                   lower.contains("network is unreachable") ||
                   lower.contains("enetunreach") ||
                   lower.contains("timed out") ||
                   lower.contains("timeout")
       }
       /**
        * Case-sensitive substring checks; the first rule needs both "Expected " and "was "
        * somewhere in the message, in any position.
        */
       fun isJsonParseError(message: String): Boolean {
           // 覆盖 Gson 常见报错：
           // - "Expected BEGIN_OBJECT but was ..."
           // - "Expected BEGIN_ARRAY but was ..."
           // - "JsonSyntaxException"
           return (message.contains("Expected ") && message.contains("was ")) ||
                   message.contains("JsonSyntaxException") ||
                   message.contains("MalformedJsonException") ||
                     message.contains("google/gson") ||
                   message.contains("BEGIN_ARRAY") ||
                   message.contains("BEGIN_OBJECT") ||
                   message.contains("JsonReader")
       }
       /**
        * Walks the cause chain from error and returns true at the first link that is a connect,
        * unknown-host or socket-timeout exception, or whose message passes isNetworkErrorMessage.
        */
       fun isNetworkError(error: Throwable?): Boolean {
           var currentError: Throwable? = error
           // The visited set ends the walk when a cause chain loops back to an exception already
           // seen.
           val visited = mutableSetOf<Throwable>()
           while (currentError != null && !visited.contains(currentError)) {
               visited.add(currentError)
               // 检查常见的网络错误类型
               if (currentError is java.net.ConnectException ||
                   currentError is java.net.UnknownHostException ||
                   currentError is java.net.SocketTimeoutException) {
                   return true
               }
               // 检查错误消息
               if (isNetworkErrorMessage(currentError.message)) {
                   return true
               }
               currentError = currentError.cause
           }
           return false
       }

    /**
     * Returns false for a finishing or destroyed activity; otherwise the decor view's display
     * decides, and any of the three caught exceptions also gives false.
     */
    fun isActivityValid(activity: Activity): Boolean {
        // 检查 Activity 是否已销毁
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }

        // 检查 decorView 所在的 Display 是否仍有效（尚未附着时视为有效）
        try {
            val decorView = activity.window.decorView
            val display = decorView.display
            return display == null || display.isValid
        } catch (e: WindowManager.BadTokenException) {
        } catch (e: WindowManager.InvalidDisplayException) {
        } catch (e: IllegalArgumentException) {
        }

        return false
    }
    /**
     * Unwraps ContextWrapper layers through baseContext until an Activity appears, and returns
     * null on reaching a base context that is not a wrapper.
     */
    fun findActivity(context: android.content.Context): Activity? {
        var ctx = context
        while (ctx is android.content.ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Holds the lifecycle state in Compose state so that a change recomposes the caller, and
     * returns true when that state is at least STARTED, or CREATED when requireStarted is false,
     * and the hosting activity, if there is one, passes isActivityValid.
     */
    @Composable
    fun rememberWindowSafeForDialog(requireStarted: Boolean = true): Boolean {
        val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
        // Starts from the current state so the first composition has a value before any event
        // arrives.
        val isLifecycleResumed = androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf(lifecycleOwner.lifecycle.currentState)
        }
        androidx.compose.runtime.DisposableEffect(lifecycleOwner) {
            val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                isLifecycleResumed.value = lifecycleOwner.lifecycle.currentState
            }
            // Adding an observer replays events up to the current state, so the stored value
            // catches up at once; onDispose removes the observer when the owner changes or the
            // call leaves composition.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // 检查 Activity 是否有效
        val context = androidx.compose.ui.platform.LocalContext.current
        // findActivity runs again only when the context changes.
        val activity = androidx.compose.runtime.remember(context) {
            findActivity(context)
        }

        val minState = if (requireStarted) {
            androidx.lifecycle.Lifecycle.State.STARTED
        } else {
            androidx.lifecycle.Lifecycle.State.CREATED
        }
        // isActivityValid is evaluated again on each recomposition rather than being remembered.
        val result = isLifecycleResumed.value.isAtLeast(minState)
                && (activity == null || isActivityValid(activity))
        return result
    }

    /**
     * Passes enabled and action straight to the activity-compose BackHandler.
     */
    @Composable
    fun backHandler(enabled: Boolean = true, action: () -> Unit) {
        androidx.activity.compose.BackHandler(enabled, action)
    }

    /**
     * Shows DeviceKickedContent only while the window gate is open; a null message is passed to it
     * as an empty string.
     */
    @Composable
    fun DeviceKickedDialog(message: String?, onLogout: () -> Unit) {
        WindowSafeOverlay(onLogout) {
            DeviceKickedContent(onLogout, message)
        }
    }

    /** The kicked-device alert: ComposeDispatchLambda kind 8. */
    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun DeviceKickedContent(onLogout: () -> Unit, message: String?) =
        (ComposeDispatchLambda(onLogout, message.orEmpty(), 8) as @Composable () -> Unit)()

    /**
     * Composes the platform Dialog only while rememberWindowSafeForDialog(true) is true, so the
     * dialog leaves composition when the lifecycle drops below STARTED or the activity stops being
     * valid, and returns when both checks pass again; Java callers see the name safeDialog.
     */
    @Composable
    @JvmStatic
    @JvmName("safeDialog")
    fun SafeDialog(onDismissRequest: () -> Unit, properties: DialogProperties, content: @Composable () -> Unit) {
        val isWindowSafe = rememberWindowSafeForDialog(true)

        if (isWindowSafe) {
            Dialog(onDismissRequest, properties, content)
        }
    }

    /**
     * Same gate as SafeDialog for content that is not a Dialog: overlay composes only while the
     * window check passes.
     */
    @Composable
    fun WindowSafeOverlay(window: () -> Unit, overlay: @Composable () -> Unit) {
        val isWindowSafe = rememberWindowSafeForDialog(true)

        if (isWindowSafe) {
            overlay()
        }
    }

    /**
     * Pairs each selected netdisk file with its details, fetched 50 fs_ids per request; a file
     * without details keeps a null meta.
     */
    suspend fun loadFileMetas(files: List<com.selrotec.data.remote.baidu.BaiduFile>, service: com.selrotec.data.remote.baidu.BaiduNetdiskService): List<BaiduDisplayItem> {
        // chunked(50) makes one fetchImageDetails call per 50 ids, one after another, so 120 files
        // give calls of 50, 50 and 20; associateBy keeps the last details returned for a repeated
        // fs_id.
        val metas = files.map { it.fs_id }.chunked(50).flatMap { service.fetchImageDetails(it) }.associateBy { it.fs_id }
        // The result keeps the input order and length, one item per file.
        return files.map { BaiduDisplayItem(it, metas[it.fs_id]) }
    }

    /** True when an `.avif` is among the picked files: those always download whole, so the import is slow. */
    fun needsImportConfirmation(items: List<BaiduDisplayItem>): Boolean = SelrotecHelpers.containsAvifFile(items)
}
