/*
 * Holds an abstract base class whose companion object gathers independent static helpers. They
 * resolve an activity's parent through the package manager, create a temporary cache file and copy
 * a stream into it, memory-map a content Uri, start lifecycle-bound coroutines and sum ancestor
 * elevations for a shape drawable. Others rewrite and limit-check WorkManager specs and provide
 * string, hex, digest, compression and cursor-column utilities. None of the helpers touches
 * another's state, and EMPTY_FLAG serves as the zero baseline for counters and the found-or-not
 * bound for column indices. Instance behavior comes only from the abstract members that subclasses
 * implement.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.work.Configuration
import androidx.work.impl.WorkContinuationImpl
import com.google.android.material.shape.MaterialShapeDrawable
import androidx.work.Data
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.zip.Adler32
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll

abstract class AppUtils3 {

    companion object {
        @JvmField
        var cachedInfo: Any? = null

        /**
         * Zero constant used as the starting count in forEachEnqueuedWork and as the lower bound
         * in column-index checks, where Cursor.getColumnIndex returns -1 for a missing column.
         */
        const val EMPTY_FLAG = 0

        @JvmField
        val lock = Any()

        @JvmField
        val REMOVED_TASK = NamedMarker("REMOVED_TASK", 11.toByte())

        @JvmField
        val CLOSED_EMPTY = NamedMarker("CLOSED_EMPTY", 11.toByte())

        @JvmField
        val EMPTY_LONGS = LongArray(0)

        /**
         * 获取 Activity 的父级 Intent
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun parentIntentOf(
            context: Context,
            activityName: ComponentName,
        ): Intent? {
            // Returns null when the activity declares no parent, so the caller gets no Intent
            // rather than one pointing nowhere.
            val parentName = parentActivityNameOf(context, activityName) ?: return null
            val parentComponent = ComponentName(activityName.packageName, parentName)
            // If the parent itself has a parent, it sits mid-hierarchy and gets a plain component
            // Intent; otherwise it is treated as the root and gets a main-launcher Intent from
            // makeMainActivity.
            return if (parentActivityNameOf(context, parentComponent) != null) {
                Intent().setComponent(parentComponent)
            } else {
                Intent.makeMainActivity(parentComponent)
            }
        }

        /**
         * 获取 Activity 的父级 Activity 名称
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun parentActivityNameOf(
            context: Context,
            component: ComponentName,
        ): String? {
            val flags =
                if (Build.VERSION.SDK_INT >= 29) {
                    269222528
                } else {
                    787072
                }
            val activityInfo = context.packageManager.getActivityInfo(component, flags)
            // The manifest parentActivityName attribute wins, and the support-library meta-data
            // entry is consulted only when that attribute is absent.
            activityInfo.parentActivityName?.let {
                return it
            }
            val meta = activityInfo.metaData ?: return null
            val name = meta.getString("android.support.PARENT_ACTIVITY") ?: return null
            // A name starting with '.' is relative and is prefixed with the context's package
            // name, e.g. '.Settings' with package p becomes p + '.Settings'; any other name is
            // used as given.
            return if (name[0] == '.') context.packageName + name else name
        }

        /**
         * 创建临时字体文件
         */
        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            // The pid and tid in the prefix keep names from different processes and threads apart,
            // e.g. pid 1234 and tid 5678 give '.font1234-5678-0' as the first candidate.
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"

            // createNewFile returns false when the name is taken, so the loop moves on to the next
            // suffix; after 100 taken or failing names the method gives up with null.
            for (i in 0 until 100) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                    // 文件可能已存在，继续尝试
                }
            }
            return null
        }

        /**
         * 映射 Uri 到字节缓冲区
         */
        @JvmStatic
        fun mapUriToBuffer(
            context: Context,
            uri: Uri,
        ): MappedByteBuffer? {
            try {
                // A null descriptor from the resolver yields null, and IOExceptions from opening,
                // sizing or mapping are also turned into null.
                val pfd = context.contentResolver.openFileDescriptor(uri, "r", null) ?: return null
                pfd.use {
                    FileInputStream(it.fileDescriptor).use { inputStream ->
                        val channel = inputStream.channel
                        val startOffset = 0L
                        val declaredLength = channel.size()
                        // Maps the whole file read-only from offset 0; a mapping stays valid after
                        // its channel is closed, so the buffer can be returned from inside both
                        // use blocks.
                        return channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        /**
         * 在指定生命周期状态下重复执行协程
         */
        @JvmStatic
        suspend fun repeatOnLifecycle(
            lifecycle: androidx.lifecycle.Lifecycle,
            state: Lifecycle.State,
            block: suspend CoroutineScope.() -> Unit
        ) {
            // INITIALIZED is rejected through Logger2.fail, and an already DESTROYED lifecycle
            // returns at once without running block.
            if (state !== Lifecycle.State.INITIALIZED) {
                if (lifecycle.currentState === Lifecycle.State.DESTROYED) {
                    return
                }
                CoroutineScopes.runScoped(CoroutineTask(lifecycle, state, block, null, 14.toByte()))
                return
            }
            Logger2.fail("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.")
        }

        /**
         * 在 STARTED 状态下重复执行协程
         */
        @JvmStatic
        suspend fun repeatOnStarted(
            owner: LifecycleOwner,
            block: suspend CoroutineScope.() -> Unit
        ) {
            repeatOnLifecycle(owner.lifecycle, Lifecycle.State.STARTED, block)
        }

        /**
         * 按父级 View 的 elevation 总和更新阴影的 Elevation
         */
        @JvmStatic
        fun updateElevation(view: View, shapeDrawable: MaterialShapeDrawable) {
            // Nothing happens without an enabled elevation overlay.
            if (!shapeDrawable.isElevationOverlayEnabled) {
                return
            }

            // Walks up the parent chain adding each ancestor's elevation, e.g. parent 4f and
            // grandparent 2f give 6f; the loop stops at the first parent that is not a View, such
            // as the view root.
            var accumulatedElevation = 0f
            var parent: ViewParent? = view.parent
            while (parent is View) {
                accumulatedElevation += parent.elevation
                parent = parent.parent
            }

            // The setter invalidates the shape, so it runs only on change.
            if (shapeDrawable.parentAbsoluteElevation != accumulatedElevation) {
                shapeDrawable.parentAbsoluteElevation = accumulatedElevation
            }
        }

        /**
         * 用于将 RemoteListenableWorker 的 Data 包装为 RemoteListenableDelegatingWorker 格式
         */
        @JvmStatic
        fun wrapRemoteWorkerSpec(
            workList: List<*>,
            spec: WorkSpec
        ): WorkSpec {
            // The rewrite applies only when the spec carries both the package-name and class-name
            // arguments and lacks the delegating worker-name key, so a second call on the result
            // returns it unchanged.
            val hasRemoteWorkerArg =
                spec.input.keyValueMap.containsKey("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME")
            val hasPackageName =
                spec.input.keyValueMap.containsKey("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME")
            val hasClassName =
                spec.input.keyValueMap.containsKey("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME")
            if (!hasRemoteWorkerArg && hasPackageName && hasClassName) {
                val workerClassName = spec.workerClassName
                val builder = Data.Builder()
                val input = spec.input
                // Copies all existing input first so the original arguments survive, then records
                // the original worker class name under the delegating key.
                builder.putAll(input)
                builder.putString("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME",
                    workerClassName)
                // build() checks the size limit of the new input.
                val newInput = builder.build()
                // copy keeps every other WorkSpec field and swaps in the delegating worker class
                // and the enlarged input.
                return spec.copy(
                    workerClassName = "androidx.work.multiprocess.RemoteListenableDelegatingWorker",
                    input = newInput
                )
            }
            return spec
        }

        /**
         * 加载诊断信息
         *
         * @param context 上下文
         * @return 诊断信息对象
         */
        @JvmStatic
        fun createDiagnosticInfo(context: Context?): Any? {
            throw UnsupportedOperationException("library-internal: payment SDK device info cache")
        }

        @JvmStatic
        fun getOrEmpty(key: String, map: Map<String, String>?): String {
            // Yields the mapped value, or an empty string when the map is null or has no value for
            // key.
            if (map != null) {
                val value = map[key]
                if (value != null) {
                    return value
                }
            }
            return ""
        }

        /**
         * 验证哈希计算
         */
        @JvmStatic
        fun computeChecksum(p: Any) {
            throw UnsupportedOperationException("library-internal: payment SDK device info checksum")
        }

        @JvmStatic
        fun saveToPreferences(
            context: Context,
            name: String,
            prefs: HashMap<String, String>
        ) {
            // Every entry of prefs is written as a string under its own key, and commit writes the
            // batch synchronously, replacing earlier values stored under the same keys.
            val sharedPref = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            if (editor != null) {
                for (key in prefs.keys) {
                    editor.putString(key, prefs[key])
                }
                editor.commit()
            }
        }

        /**
         * 为 null、空或只含空白字符时返回 true
         */
        @JvmStatic
        fun isBlank(s: String?): Boolean {
            // Null and the empty string count as blank; otherwise the first non-whitespace
            // character ends the scan with false, e.g. ' \t' gives true and ' a' gives false.
            if (s != null) {
                val length = s.length
                if (length != 0) {
                    for (i in 0 until length) {
                        if (!Character.isWhitespace(s[i])) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun equalsNullable(s: String?, other: String?): Boolean {
            // Two nulls are equal, while a null and a non-null never are.
            if (s == null) {
                return other == null
            }
            return s == other
        }

        @JvmStatic
        fun isNotBlank(s: String?): Boolean {
            return !isBlank(s)
        }

        @JvmStatic
        fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

        @JvmStatic
        fun forEachEnqueuedWork(
            workDatabase: WorkDatabase,
            configuration: Configuration,
            action: WorkContinuationImpl,
        ) {
            // Depth-first walk over the continuation and all its parent continuations, using an
            // explicit stack instead of recursion.
            val stack = mutableListOf(action)
            var enqueuedWorkCount = EMPTY_FLAG
            while (stack.isNotEmpty()) {
                val node = stack.removeLast()
                // Counts only work requests whose constraints include at least one content Uri
                // trigger.
                enqueuedWorkCount += node
                    .work
                    .count {
                        !it
                            .workSpec
                            .constraints
                            .contentUriTriggers
                            .isEmpty()
                    }
                node.parents?.let { stack.addAll(it) }
            }
            // The database is queried only when this operation adds such workers. The configured
            // limit (8 by default) covers those already non-finished plus these new ones, so 5
            // existing plus 4 new fails at 8.
            if (enqueuedWorkCount != EMPTY_FLAG) {
                // 检查数据库中当前非终态的 content uri 触发的 Worker 数量
                val currentEnqueuedWorkCount =
                    workDatabase.workSpecDao().countNonFinishedContentUriTriggerWorkers()
                // The test is strictly greater than the limit, so reaching it exactly still
                // passes, e.g. 4 existing plus 4 new with a limit of 8.
                if (currentEnqueuedWorkCount + enqueuedWorkCount > configuration.contentUriTriggerWorkersLimit) {
                    Logger2.fail(
                        "Too many workers with contentUriTriggers are enqueued:\n" +
                            "contentUriTrigger workers limit: ${configuration.contentUriTriggerWorkersLimit};\n" +
                            "already enqueued count: $currentEnqueuedWorkCount;\n" +
                            "current enqueue operation count: $enqueuedWorkCount.\n" +
                            "To address this issue you can: \n" +
                            "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                            "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                            "Please beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed.",
                    )
                    return
                }
            }
        }

        @JvmStatic
        fun hasColumn(database: DatabaseConnection, columnName: String): Boolean {
            // Reads one row per column of the film_rolls table and compares each row's name value
            // with columnName, returning true on the first match; use closes the cursor on every
            // path.
            val cursor = database.query("PRAGMA table_info(film_rolls)")
            cursor.use {
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == columnName) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        suspend fun combineFlows(
            collector: FlowCollector<Any?>,
            arrayFactory: () -> Array<Any?>?,
            transform: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
            flows: Array<Flow<Any?>>
        ) {
            // combineTransform calls transform with the latest value of every flow whenever any of
            // them emits, once each has emitted at least once; emitAll forwards what transform
            // emits to collector.
            collector.emitAll(combineTransform(flows.asList()) { values -> transform(this, values) })
        }

        /**
         * 把输入流复制到文件，失败时返回 false
         */
        @JvmStatic
        fun copyToFile(file: File, stream: InputStream): Boolean {
            // Disk writes are allowed on this thread for the copy, and the previous policy
            // returned here is restored in finally whether the copy succeeds or fails.
            val policy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                // Opens in overwrite mode, so earlier contents of file are replaced; the input
                // stream is left open for the caller.
                output = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                try {
                    output?.close()
                } catch (e: IOException) {
                    // 关闭失败时忽略
                }
                StrictMode.setThreadPolicy(policy)
            }
        }

        @JvmStatic
        fun createIdProvider(type: Int): Any {
            throw UnsupportedOperationException("library-internal: payment SDK id provider")
        }

        @JvmStatic
        fun hexToBytes(s: String): ByteArray? {
            // Each pair of hex digits becomes one byte, high digit first, e.g. '1f' gives 1*16 +
            // 15 = 31; Character.digit accepts both upper and lower case.
            if (s.length % 2 == 0) {
                val size = s.length / 2
                val bytes = ByteArray(size)
                for (i in 0 until size) {
                    val pos = i * 2
                    val high = Character.digit(s[pos], 16)
                    val low = Character.digit(s[pos + 1], 16)
                    // Character.digit returns -1 for a non-hex character, which ends the
                    // conversion with null.
                    if (high == -1 || low == -1) {
                        Logger2.fail("input is not hexadecimal")
                        return null
                    }
                    bytes[i] = (high * 16 + low).toByte()
                }
                return bytes
            }
            Logger2.fail("Expected a string of even length")
            return null
        }

        @JvmStatic
        fun sha1Hex(s: String?): String? {
            try {
                // Null or blank input returns null without hashing; otherwise the UTF-8 bytes are
                // digested into 20 bytes.
                if (s != null && !isBlank(s)) {
                    val digest = MessageDigest.getInstance("SHA-1")
                    digest.update(s.toByteArray(Charsets.UTF_8))
                    val bytes = digest.digest()
                    val builder = StringBuilder()
                    for (i in bytes.indices) {
                        // %02x formats a negative Byte as its unsigned value with two digits, so a
                        // successful result is always 40 lowercase hex characters.
                        builder.append(String.format("%02x", bytes[i]))
                    }
                    return builder.toString()
                }
            } catch (e: Exception) {
                // 计算失败时返回 null
            }
            return null
        }

        @JvmStatic
        fun bytesToHex(bytes: ByteArray): String {
            val builder = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Masking with 0xff maps the signed byte into 0..255 before splitting it into two
                // hex digits, e.g. byte -85 becomes 171, giving 'a' (171/16 = 10) then 'b' (171%16
                // = 11).
                val value = b.toInt() and 0xff
                builder.append("0123456789abcdef"[value / 16])
                builder.append("0123456789abcdef"[value % 16])
            }
            return builder.toString()
        }

        /**
         * 以小端 4 字节长度头 + GZIP 数据进行 URL 安全 Base64 编码
         */
        @JvmStatic
        fun compressToBase64(s: String): String {
            try {
                // The header holds s.length as four little-endian bytes, e.g. a 3-character string
                // gives 03 00 00 00.
                val header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(s.length).array()
                val byteStream = ByteArrayOutputStream(s.length)
                val gzipStream: OutputStream = GZIPOutputStream(byteStream)
                gzipStream.write(s.toByteArray(Charsets.UTF_8))
                // Closing the GZIP stream writes its trailer, so it must happen before the bytes
                // are taken from byteStream.
                gzipStream.close()
                byteStream.close()
                // The result is the header followed by the compressed bytes, encoded with the
                // URL-safe Base64 alphabet; any exception on the way yields an empty string.
                val result = ByteArray(byteStream.toByteArray().size + 4)
                System.arraycopy(header, 0, result, 0, 4)
                System.arraycopy(byteStream.toByteArray(), 0, result, 4, byteStream.toByteArray().size)
                return Base64.encodeToString(result, Base64.URL_SAFE)
            } catch (e: Exception) {
                return ""
            }
        }

        @JvmStatic
        fun findColumnIndex(cursor: Cursor, name: String): Int {
            // Tries the plain name first and then the backtick-quoted form, e.g. 'id' then '`id`',
            // returning -1 when neither column exists.
            val directIndex = cursor.getColumnIndex(name)
            if (directIndex >= EMPTY_FLAG) {
                return directIndex
            }
            val escapedIndex = cursor.getColumnIndex("`$name`")
            return if (escapedIndex >= EMPTY_FLAG) {
                escapedIndex
            } else {
                -1
            }
        }

        @JvmStatic
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val index = findColumnIndex(cursor, name)
            if (index >= EMPTY_FLAG) {
                return index
            }
            // For a missing column the available names are gathered for the failure message, and
            // 'unknown' stands in if even that throws.
            val columnNames =
                try {
                    cursor.columnNames.joinToString()
                } catch (e: Exception) {
                    // 无法获取列名时使用 unknown
                    Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                    "unknown"
                }
            Logger2.fail(
                "column '$name' does not exist. Available columns: $columnNames",
            )
            return 0
        }

        @JvmStatic
        fun executeAndWrap(task: CallbackToFutureAdapter.Resolver<Any?>): ListenableFuture<Any?> {
            // Exceptions from attachCompleter go to the future instead of propagating.
            return CallbackToFutureAdapter.getFuture(task)
        }
    }

    /**
     * Abstract members that every concrete subclass must implement; none of the companion helpers
     * calls them.
     */
    abstract fun getSwipeDirection(parent: CoordinatorLayout): Int
    abstract fun getFlags(): Int
    abstract fun getPosition(state: Any?): Float
    abstract fun isOffsetBeyondThreshold(offset: Float): Boolean
    abstract fun isDependentView(view: View): Boolean
    abstract fun isFlingVelocity(xVel: Float, yVel: Float): Boolean
    abstract fun setTranslation(target: Any?, translation: Float)
    abstract fun shouldOffsetView(view: View, minOffset: Float): Boolean
    abstract fun applyMargins(layoutParams: ViewGroup.MarginLayoutParams, start: Int, bottom: Int)
    abstract fun getMarginHeight(layoutParams: ViewGroup.MarginLayoutParams): Int
    abstract fun getFraction(fraction: Int): Float
    abstract fun getMaxOffset(): Int
    abstract fun getMinOffset(): Int
    abstract fun getScrollRange(): Int
    abstract fun getMinHeight(): Int
    abstract fun getOffsetFor(view: View): Int
}
