/*
 * Shared helpers grouped in one object: platform icon accessors, film-roll cover selection,
 * encrypted preference storage, Base64 coding, netdisk file sorting, filtering and thumbnail
 * merging, WorkManager setup and migration, and Room migration path lookup. The icon accessors
 * call the platform API through HandlerFactory on API 28 and above, and call the same-named method
 * reflectively below that. Cover selection runs resolveCoverSource, which calls
 * isCoverAlreadyUploaded; both use findModelForEntity to match an entity's model id. The encrypted
 * preference pair takes its key from getCipherKey, which fills cipherKeyCache once per process,
 * and uses AesCrypto and Base64Util for the bytes. fetchFileThumbnails queries metadata at most
 * twice and merges it into CacheFileHolder entries.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.window.Dialog
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.ViewModel
import androidx.room.RoomDatabase
import androidx.work.Logger
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.selrotec.data.sync.PhotoUploadWorker
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CompletableJob
import java.util.concurrent.Callable
import androidx.work.WorkManager
import androidx.work.OneTimeWorkRequest
import androidx.work.NetworkType
import androidx.work.ExistingWorkPolicy
import androidx.work.Constraints
import androidx.room.CoroutinesRoom
import sun.misc.Unsafe

object SelrotecHelpers {

    var cipherKeyCache: String? = null

    val stringCodec = Any()
    /**
     * Monitor for getViewModelScope, so two threads cannot both find no scope on the same
     * ViewModel and each register a different one.
     */
    val lock = Any()

    /**
     * Passing null throws NullPointerException on both paths, and on API 28+ a non-Icon argument
     * throws ClassCastException. Below 28 any reflection failure is logged and turns into -1.
     */
    fun iconType(o: Any?): Int = if (Build.VERSION.SDK_INT >= 28)
                    HandlerFactory.getType(o as Icon) else {
                    try {
                        o!!::class.java.getMethod("getType").invoke(o) as Int
                    } catch (e: IllegalAccessException) {
                        Log.e("IconCompat", "Unable to get icon type $o", e)
                        -1
                    } catch (e: InvocationTargetException) {
                        Log.e("IconCompat", "Unable to get icon type $o", e)
                        -1
                    } catch (e: NoSuchMethodException) {
                        Log.e("IconCompat", "Unable to get icon type $o", e)
                        -1
                    }
                }

    /**
     * Same dispatch as iconType, but a failed reflective call returns null instead of -1.
     */
    fun iconUri(o: Any?): Uri? = if (Build.VERSION.SDK_INT >= 28)
                    HandlerFactory.getUri(o as Icon) else {
                    try {
                        o!!::class.java.getMethod("getUri").invoke(o) as Uri?
                    } catch (e: IllegalAccessException) {
                        Log.e("IconCompat", "Unable to get icon uri", e)
                        null
                    } catch (e: InvocationTargetException) {
                        Log.e("IconCompat", "Unable to get icon uri", e)
                        null
                    } catch (e: NoSuchMethodException) {
                        Log.e("IconCompat", "Unable to get icon uri", e)
                        null
                    }
                }

    /**
     * Returns the closeable coroutine scope stored on [xw], creating and registering it on first use.
     * The key is the one androidx's viewModelScope uses, so the scope found may be androidx's own.
     */
    @JvmStatic
    fun getViewModelScope(xw: ViewModel): CoroutineScope {
        // The lookup and the registration below must happen under one lock; otherwise a second
        // caller could add its own scope under the same key.
        synchronized(lock) {
            var scope = xw.getCloseable<AutoCloseable>("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY") as CoroutineScope?
            if (scope == null) {
                // Uses the immediate main dispatcher when one can be obtained. If getting it
                // throws NotImplementedError or IllegalStateException, the scope runs with an
                // empty context, which means Dispatchers.Default.
                val context: CoroutineContext = try {
                    DispatcherProvider.main
                    MainDispatchers.dispatcher.immediate
                } catch (ignored: NotImplementedError) {
                    EmptyCoroutineContext
                } catch (ignored: IllegalStateException) {
                    EmptyCoroutineContext
                }
                // Adds the SupervisorJob from createJob, so a failing child coroutine does not
                // cancel the scope or its other children.
                scope = CloseableScope(context.plus(createJob()))
                // A registered closeable is closed by the ViewModel when it is cleared, which ends
                // the scope together with the ViewModel.
                xw.addCloseable(
                    "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY",
                    scope
                )
            }
            return scope
        }
    }

    /**
     * Returns false whenever i is past i2 and forwardOnly is set, before the other checks run.
     * Otherwise the result is true only when enabled is set and i is not in excluded; a null
     * excluded set excludes nothing. Example: forwardOnly with i=5, i2=3 gives false; enabled with
     * excluded={2} and i=2 gives false, and i=4 gives true.
     */
    fun isItemVisible(db: VisibilityRange, i: Int, i2: Int): Boolean {
        if (i > i2 && db.forwardOnly) {
            return false
        }
        if (db.enabled) {
            val excluded = db.excluded
            if (excluded == null || !excluded.contains(i)) {
                return true
            }
        }
        return false
    }

    /** True for ASCII and UTF-8 lead bytes, false for continuation bytes (0x80..0xBF). */
    fun isNotContinuationByte(b: Byte): Boolean {
        // The comparison uses signed bytes. 0x80..0xBF are -128..-65, so they fail it. 0xC0..0xFF
        // are -64..-1 and ASCII is 0..127, so those pass.
        return b > -65
    }

    /**
     * "True" means there is nothing for the caller to upload. It returns false only for a
     * non-local cover URL whose entity is not custom, that matches a model, and that matches none
     * of that model's cover fields or the entity's photo JSON.
     */
    fun isCoverAlreadyUploaded(entity: FilmRollEntity, models: List<FilmModel>): Boolean {
        // A blank or whitespace-only coverUrl becomes null after trimming and counts as having no
        // cover.
        val url = entity.coverUrl?.trim()?.ifEmpty { null } ?: return true
        if (entity.isCustom) return true
        if (url.startsWith("file://") || url.startsWith("content://")) return true

        // An entity without a resolvable model is treated as already uploaded, because there is no
        // model cover to compare against.
        val model = findModelForEntity(entity, models) ?: return true
        if (model.coverUrl?.trim() == url) {
            return true
        }

        // Elements of coverUrls may be null; each one is trimmed before the comparison.
        if (model.coverUrls?.any { it?.trim() == url } == true) {
            return true
        }

        // Plain substring search in the stored JSON text; the JSON is not parsed, so the URL
        // counts as found wherever it appears in the text.
        return entity.photosJson.contains(url) ||
            entity.returnPhotosJson?.contains(url) == true
    }

    /**
     * Moves WorkManager's database from the normal database directory into noBackupFilesDir,
     * renaming each file in place.
     */
    fun migrateWorkDatabase(context: Context) {
        val helperDatabaseFile = context.getDatabasePath("androidx.work.workdb")
        // Only the main database file is checked here. If it is absent, companion files are not
        // moved either.
        if (!helperDatabaseFile.exists()) {
            // There is no database, hence there is nothing to migrate.
            return
        }

        Logger.get().debug(WorkDatabasePaths.logTag, "Migrating WorkDatabase to the no-backup directory")
        val oldDatabasePath = context.getDatabasePath("androidx.work.workdb")
        // requireNonNull throws if the context reports no no-backup directory, and that stops the
        // migration before any file is renamed.
        val newDatabasePath = File(Objects.requireNonNull(context.noBackupFilesDir), "androidx.work.workdb")

        // Companion files first, the database file itself last
        val databaseNames = WorkDatabasePaths.companionSuffixes.associate { suffix ->
            File(oldDatabasePath.path + suffix) to File(newDatabasePath.path + suffix)
        } + (oldDatabasePath to newDatabasePath)
        // associate returns an insertion-ordered map and the trailing + appends the main file, so
        // iteration follows companionSuffixes order and the main database file comes last.
        for ((oldFile, newFile) in databaseNames.entries) {
            if (oldFile.exists()) {
                // An existing destination file only produces a warning; the rename that follows
                // replaces it.
                if (newFile.exists()) {
                    Logger.get().warning(WorkDatabasePaths.logTag, "Over-writing contents of $newFile")
                }
                // A failed rename is only logged. The loop moves on to the remaining files, so the
                // two directories can end up holding different parts of the database.
                val renamed = oldFile.renameTo(newFile)
                val message =
                    if (renamed) "Migrated $oldFile$newFile" else "Renaming $oldFile$newFile failed"
                Logger.get().debug(WorkDatabasePaths.logTag, message)
            }
        }
    }

    /**
     * Examples: "/a/b" gives "/a", "/a" gives "/", "a" (no slash) gives "/", and "/" gives null.
     */
    fun parentPath(path: String): String? {
        if (path == "/") return null
        val parent = path.trimEnd(*charArrayOf())
        // With no '/' the fallback "" is returned, and ifBlank below turns it into the root "/".
        val result = parent.substringBeforeLast('/', "")
        return result.ifBlank { "/" }
    }

    /**
     * A blank model id returns null without scanning the list. When several models share an id,
     * the first one in list order is used.
     */
    fun findModelForEntity(entity: FilmRollEntity, models: List<FilmModel>): FilmModel? {
        val id = entity.modelId?.trim()?.ifEmpty { null } ?: return null
        return models.find { it.id == id }
    }

    /**
     * Priority order: the entity's own cover, then the cover of contextModel or the entity's
     * model, then a CoverSource with all fields null and false. The third field is true only on
     * the model-cover path.
     */
    fun resolveCoverSource(
        entity: FilmRollEntity,
        models: List<FilmModel>,
        contextModel: FilmModel? = null
    ): CoverSource {
        val filmCoverUrl = entity.coverUrl?.trim()?.ifEmpty { null }
        // The own cover is skipped when its URL contains this fixed host string, even if it counts
        // as uploaded.
        val filmCoverIsNetdisk = filmCoverUrl?.contains("api.photoroll.example") == true
        if (!filmCoverUrl.isNullOrEmpty() && !filmCoverIsNetdisk && isCoverAlreadyUploaded(entity, models)) {
            return CoverSource(
                filmCoverUrl,
                if (filmCoverUrl.startsWith("content://")) null else null,
                false
            )
        }

        // A non-null contextModel is used even if its id differs from the entity's modelId.
        val targetModel = contextModel ?: findModelForEntity(entity, models)
        val modelCoverUrl = targetModel?.coverUrl?.trim()?.ifEmpty { null }
        if (!modelCoverUrl.isNullOrEmpty()) {
            return CoverSource(
                modelCoverUrl,
                targetModel,
                true
            )
        }

        return CoverSource(
            null,
            null,
            false
        )
    }

    /**
     * Writes a PNG named by the current time in milliseconds. It returns false instead of throwing
     * on any failure, and removes the row it inserted when writing fails.
     */
    fun saveBitmapToGallery(bitmap: Bitmap, context: Context): Boolean {
        try {
            val fileName = "${System.currentTimeMillis()}.png"
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Selrotec")
                    // On Android 10+ the row stays pending, hidden from other apps, until
                    // IS_PENDING is reset to 0 after the bytes are written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            val resolver = context.contentResolver
            // If insert returns null, no row exists, so nothing is deleted before returning.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: return false

            try {
                val outputStream = resolver.openOutputStream(uri)
                if (outputStream == null) {
                    // Deletes the row just inserted so no empty gallery entry is left behind.
                    resolver.delete(uri, null, null)
                    return false
                }
                outputStream.use {
                    // PNG is lossless, so the quality value 100 has no effect. The stream is
                    // closed by use even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    // clear() drops the name, type and path values, so this update changes only
                    // IS_PENDING.
                    resolver.update(uri, contentValues, null, null)
                }
                return true
            } catch (e: Exception) {
                // Removes the partial entry, then rethrows so the outer catch prints the trace and
                // returns false.
                resolver.delete(uri, null, null)
                throw e
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Orders by server_mtime, then by server_ctime, and ascending flips the sign of both. The
     * fs_id tie-break is always ascending. Example: equal times with fs_id 7 and 9 gives a
     * negative result whatever ascending is.
     */
    fun compareByMtime(a: CacheFileHolder, b: CacheFileHolder, ascending: Boolean): Int {
        val c = a.file.server_mtime.compareTo(b.file.server_mtime)
        if (c != 0) return if (ascending) c else -c
        val c2 = a.file.server_ctime.compareTo(b.file.server_ctime)
        if (c2 != 0) return if (ascending) c2 else -c2
        return a.file.fs_id.compareTo(b.file.fs_id)
    }

    /**
     * NameOrder decides the name order and ascending reverses it. Equal names fall back to
     * ascending fs_id, so the order is stable between runs.
     */
    fun compareByName(a: CacheFileHolder, b: CacheFileHolder, ascending: Boolean): Int {
        val nameResult = NameOrder.compare(a.file.server_filename, b.file.server_filename)
        if (nameResult != 0) return if (ascending) nameResult else -nameResult
        return a.file.fs_id.compareTo(b.file.fs_id)
    }

    fun toAndroidIcon(c: IconCompat, context: Context?): Icon? = c.toIcon(context)

    /**
     * Shows every visible dialog entry of [sg] in a [Dialog].
     */
    @Composable
    fun DialogHost(
        sg: Any?
    ) {
        throw UnsupportedOperationException("library-internal: SelrotecHelpers.DialogHost")
    }

    /**
     * SupervisorJob(null) has no parent, so the scope built on it is cancelled only when it is
     * closed, not by failures in its children.
     */
    fun createJob(): CompletableJob = SupervisorJob(null)

    /**
     * 从指定 key 读取加密的 SharedPreference 值。
     */
    @Synchronized
    fun getEncryptedPreference(
            request: CacheRequest?,
            context: Context,
            preferenceKey: String,
            defaultValue: String?
    ): String? {
        // Stays null for an empty stored value and for any decode or decrypt failure, so callers
        // get null rather than an exception.
        var decryptedValue: String? = null
        try {
            val rawValue = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(preferenceKey, defaultValue)

            if (!TextUtils.isEmpty(rawValue)) {
                // The preference key is passed to AesCrypto together with the cipher key, so a
                // value only decrypts under the key it was written with.
                val cipherKey = getCipherKey(context)
                try {
                    val encryptedBytes = Base64Util.decode(rawValue!!)
                    val decryptedBytes =
                            AesCrypto.decrypt(cipherKey, preferenceKey, encryptedBytes)
                    // String(bytes) decodes with the platform default charset, UTF-8 on Android,
                    // which matches toByteArray in putEncryptedPreference.
                    decryptedValue = String(decryptedBytes)
                } catch (decryptEx: Exception) {
                }
            }

            // An error event is reported only when something was stored but nothing came out of
            // decryption. An empty stored value is not an error.
            if (!TextUtils.isEmpty(rawValue) && TextUtils.isEmpty(decryptedValue)) {
                AlipayParser.logEvent(
                        request,
                        "",
                        "TriDesEncryptError",
                        preferenceKey
                )
            }
        } catch (readEx: Exception) {
            // Covers failures while reading preferences; the method then returns the still-null
            // decryptedValue.
            logThrowable(readEx)
        }

        return decryptedValue
    }

    /**
     * Derives the 24-character cipher key from the package name and caches it.
     */
    fun getCipherKey(context: Context): String {
        // Rebuilt whenever the cache is null or empty; after one build every call returns the
        // cached string.
        if (TextUtils.isEmpty(cipherKeyCache)) {
            var packageName = ""
            try {
                packageName = context.applicationContext.packageName
            } catch (ex: Throwable) {
                logThrowable(ex)
            }
            // The padding keeps substring(0, 24) from throwing for short names, and longer names
            // are cut. Example: a 10-character package name gets 14 '0' characters appended; a
            // 30-character name keeps its first 24.
            cipherKeyCache = (packageName + "0000000000000000000000000000").substring(0, 24)
        }
        return cipherKeyCache!!
    }

    fun clearState(tableName: String?, key: String?) {
        // Only writes a debug log line tagged with tableName; a null key is logged as an empty
        // string. No state is changed.
        Log.d(tableName, key.orEmpty())
    }

    fun logThrowable(e: Throwable) {
        // Catches every Throwable, so this method never throws. The rendered trace is built, but
        // this method does not store or log it.
        try {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            writer.toString()
        } catch (ignored: Throwable) {
        }
    }

    /** Decodes Base64 bytes; -1 entries of the table are skipped and -2 marks '=' padding. */
    fun base64Decode(inputData: ByteArray): ByteArray? {
        val inputLength = inputData.size
        // Upper bound on output size; padding and skipped input bytes make the real output
        // shorter, and it is trimmed at the end. Empty input gives an empty array.
        val maxOutputSize = inputLength * 3 / 4
        val outputBuffer = ByteArray(maxOutputSize)
        val decodeTable = Base64Alphabet.decodeValues

        // chunkIndex collects the 6-bit values of the current group. quantumIndex 0..3 counts
        // values seen; 4 means one '=' came after two values and a second is required; 5 means
        // padding is complete and only skippable bytes may follow.
        var chunkIndex = 0
        var quantumIndex = 0
        var outputIndex = 0
        var inputIndex = 0

        // Process full 4-character chunks
        while (inputIndex < inputLength) {
            if (quantumIndex == 0) {
                // Fast path for four whole bytes. Any negative table entry sets the sign bit of
                // combined, so combined >= 0 means all four were valid. Example: values 1,2,3,4
                // give 0x0420C4 and the bytes 0x04, 0x20, 0xC4.
                if (inputIndex + 4 <= inputLength) {
                    val val0 = decodeTable[inputData[inputIndex].toInt() and 0xFF]
                    val val1 = decodeTable[inputData[inputIndex + 1].toInt() and 0xFF]
                    val val2 = decodeTable[inputData[inputIndex + 2].toInt() and 0xFF]
                    val val3 = decodeTable[inputData[inputIndex + 3].toInt() and 0xFF]
                    val combined = (val0 shl 18) or (val1 shl 12) or (val2 shl 6) or val3
                    if (combined >= 0) {
                        outputBuffer[outputIndex + 2] = combined.toByte()
                        outputBuffer[outputIndex + 1] = (combined shr 8).toByte()
                        outputBuffer[outputIndex] = (combined shr 16).toByte()
                        outputIndex += 3
                        inputIndex += 4
                        continue
                    }
                }
                if (inputIndex >= inputLength) break
            }

            // Slow path, one byte at a time. Bytes mapped to -1 are skipped at every state; any
            // other negative value not allowed in the current state rejects the whole input.
            val decoded = decodeTable[inputData[inputIndex].toInt() and 0xFF]

            when (quantumIndex) {
                0 -> {
                    if (decoded >= 0) {
                        chunkIndex = decoded
                        quantumIndex++
                    } else if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
                1 -> {
                    if (decoded >= 0) {
                        chunkIndex = (chunkIndex shl 6) or decoded
                        quantumIndex++
                    } else if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
                2 -> {
                    if (decoded >= 0) {
                        chunkIndex = (chunkIndex shl 6) or decoded
                        quantumIndex++
                    } else if (decoded == -2) {
                        // '=' padding at position 2 → 1 byte output
                        outputBuffer[outputIndex++] = (chunkIndex shr 4).toByte()
                        // Two values carry 12 bits; the top 8 become one byte and the low 4 are
                        // dropped.
                        quantumIndex = 4
                    } else if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
                3 -> {
                    if (decoded >= 0) {
                        chunkIndex = (chunkIndex shl 6) or decoded
                        // Fourth value completes 24 bits, written most significant byte first, as
                        // in the fast path.
                        outputBuffer[outputIndex + 2] = chunkIndex.toByte()
                        outputBuffer[outputIndex + 1] = (chunkIndex shr 8).toByte()
                        outputBuffer[outputIndex] = (chunkIndex shr 16).toByte()
                        outputIndex += 3
                        quantumIndex = 0
                    } else if (decoded == -2) {
                        // '=' padding at position 3 → 2 bytes output
                        outputBuffer[outputIndex] = (chunkIndex shr 10).toByte()
                        outputBuffer[outputIndex + 1] = (chunkIndex shr 2).toByte()
                        outputIndex += 2
                        // Three values carry 18 bits; shr 10 and shr 2 give two bytes, and the low
                        // 2 bits are dropped.
                        quantumIndex = 5
                    } else if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
                4 -> {
                    // Only a second '=' may follow a single padding after two values; a data value
                    // here rejects the input.
                    if (decoded == -2) {
                        quantumIndex++
                    } else if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
                5 -> {
                    if (decoded != -1) {
                        Logger2.reject("")
                        return null
                    }
                }
            }
            inputIndex++
        }

        // End of input: one value cannot form a byte, and one '=' without its pair is incomplete,
        // so both give null. States 2 and 3 accept an unpadded tail. Example: values 1,2 give
        // chunkIndex 66 and the byte 4.
        when (quantumIndex) {
            1, 4 -> {
                Logger2.reject("")
                return null
            }
            2 -> {
                outputBuffer[outputIndex++] = (chunkIndex shr 4).toByte()
            }
            3 -> {
                outputBuffer[outputIndex] = (chunkIndex shr 10).toByte()
                outputBuffer[outputIndex + 1] = (chunkIndex shr 2).toByte()
                outputIndex += 2
            }
        }

        // Copies only when bytes were skipped or padding shortened the output; otherwise the
        // buffer is returned as is.
        if (outputIndex != maxOutputSize) {
            val trimmed = ByteArray(outputIndex)
            System.arraycopy(outputBuffer, 0, trimmed, 0, outputIndex)
            return trimmed
        }
        return outputBuffer
    }

    /**
     * Attaches the saved-state closeable of [xw] and activates [handler] unless the lifecycle
     * is still below STARTED, in which case an observer is registered instead.
     */
    fun registerSavedStateObserver(
        xw: ViewModel,
        handler: Any?,
        registry: Any?,
    ) {
        throw UnsupportedOperationException("library-internal: SelrotecHelpers.registerSavedStateObserver")
    }

    /** Filters, maps and filters the items again, then returns them distinct and sorted. */
    @Suppress("UNCHECKED_CAST")
    fun filterDistinctSorted(items: List<Any?>): List<String> =
        throw UnsupportedOperationException("library-internal: SelrotecHelpers.filterDistinctSorted")

    /**
     * 写入加密的 SharedPreferences 值。
     */
    @Synchronized
    fun putEncryptedPreference(
            request: CacheRequest?,
            context: Context,
            preferenceKey: String,
            rawValue: String?
    ) {
        // The ciphertext is stored Base64-encoded under the same preference key that feeds the
        // encryption.
        try {
            val cipherKey = getCipherKey(context)
            var encryptedValue: String? = null
            try {
                // A null rawValue throws here and is caught below. encryptedValue stays null, and
                // putString(key, null) then removes the entry.
                val rawValueBytes = rawValue!!.toByteArray()
                val encryptedBytes = AesCrypto.encrypt(cipherKey, preferenceKey, rawValueBytes)
                encryptedValue = Base64Util.encode(encryptedBytes)
            } catch (encryptEx: Exception) {
            }

            // Reported only when a non-empty value failed to encrypt. The null result is still
            // written below, which removes the previously stored value.
            if (!TextUtils.isEmpty(rawValue) && TextUtils.isEmpty(encryptedValue)) {
                AlipayParser.logEvent(
                        request,
                        "",
                        "TriDesDecryptError",
                        preferenceKey
                )
            }

            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(preferenceKey, encryptedValue)
                    .apply()
        } catch (writeEx: Throwable) {
            logThrowable(writeEx)
        }
    }

    /**
     * Encodes bytes as Base64 with '=' padding.
     */
    fun base64EncodeBytes(inputData: ByteArray): ByteArray {
        // Output is 4 * ceil(n / 3) bytes. Example: 5 input bytes need 1 full group plus a padded
        // one, so 8 bytes; empty input gives an empty array. There is no space reserved for
        // newlines.
        val inputLength = inputData.size
        val encodeTable = Base64Alphabet.encodeChars
        val outputLength: Int
        if (inputLength % 3 > 0) {
            outputLength = ((inputLength / 3) * 4) + 4
        } else {
            outputLength = (inputLength / 3) * 4
        }
        val outputBuffer = ByteArray(outputLength)

        // Starts below zero, so the newline branch is never reached in practice
        var lineCount = -1
        var outputIndex = 0
        var offset = 0

        // Process full 3-byte groups
        while (offset + 3 <= inputLength) {
            // Each byte is masked with 0xFF to stop sign extension, then the three bytes are
            // packed big-endian into 24 bits and split into four 6-bit table indices. Example:
            // 0x04, 0x20, 0xC4 gives indices 1, 2, 3, 4.
            val combined = ((inputData[offset].toInt() and 0xFF) shl 16) or
                         ((inputData[offset + 1].toInt() and 0xFF) shl 8) or
                         (inputData[offset + 2].toInt() and 0xFF)

            outputBuffer[outputIndex] = encodeTable[(combined shr 18) and 0x3F]
            outputBuffer[outputIndex + 1] = encodeTable[(combined shr 12) and 0x3F]
            outputBuffer[outputIndex + 2] = encodeTable[(combined shr 6) and 0x3F]
            outputBuffer[outputIndex + 3] = encodeTable[combined and 0x3F]

            outputIndex += 4
            offset += 3

            lineCount--
            if (lineCount == 0) {
                outputBuffer[outputIndex] = '\n'.code.toByte()
                outputIndex++
                lineCount = 19
            }
        }

        // Process remaining bytes (padding)
        if (offset == inputLength - 1) {
            // One leftover byte: its top 6 bits form the first index and its low 2 bits, shifted
            // up, form the second, followed by two '=' bytes. Example: 0x04 gives indices 1 and 0.
            val byte0 = inputData[offset].toInt() and 0xFF
            outputBuffer[outputIndex] = encodeTable[(byte0 shr 2) and 0x3F]
            outputBuffer[outputIndex + 1] = encodeTable[(byte0 shl 4) and 0x3F]
            outputBuffer[outputIndex + 2] = '='.code.toByte()
            outputBuffer[outputIndex + 3] = '='.code.toByte()
        } else if (offset == inputLength - 2) {
            // Two leftover bytes are placed in an 18-bit value, giving three indices and one '='.
            // Example: 0x04, 0x20 gives 4224, and indices 1, 2, 0.
            val byte0 = inputData[offset].toInt() and 0xFF
            val byte1 = inputData[offset + 1].toInt() and 0xFF
            val combined = (byte0 shl 10) or (byte1 shl 2)
            outputBuffer[outputIndex] = encodeTable[(combined shr 12) and 0x3F]
            outputBuffer[outputIndex + 1] = encodeTable[(combined shr 6) and 0x3F]
            outputBuffer[outputIndex + 2] = encodeTable[combined and 0x3F]
            outputBuffer[outputIndex + 3] = '='.code.toByte()
        }

        return outputBuffer
    }

    /** Encodes bytes as a US-ASCII Base64 string. */
    fun base64EncodeToString(inputData: ByteArray): String? {
        var outputString: String? = null
        try {
            val result = base64EncodeBytes(inputData)
            // Table output is turned into a String using US-ASCII.
            outputString = String(result, charset("US-ASCII"))
        } catch (e: UnsupportedEncodingException) {
            Logger2.rejectCause(e)
        }
        return outputString
    }

    /**
     * @param columnProvider 数据源
     * @param columnName 需查询的字段名称
     * @return 返回 -1 表示未找到字段
     */
    fun findColumnIndex(columnProvider: DbCursor, columnName: String?): Int {
        // Scans in column order, so the first of several columns with the same name wins.
        var columnIndex = -1
        val columnCount = columnProvider.getColumnCount()
        var i = 0
        while (i < columnCount) {
            if (columnName == columnProvider.getColumnName(i)) {
                columnIndex = i
                break
            }
            i++
        }

        // 未找到，进行二次查询
        if (columnIndex < 0) {
            // Second pass looks for the name followed by a backtick, e.g. "id" matches a column
            // "id`". A null columnName becomes "null`" here.
            val secondName = "$columnName`"
            val secondCount = columnProvider.getColumnCount()
            var j = 0
            while (j < secondCount) {
                if (secondName == columnProvider.getColumnName(j)) {
                    columnIndex = j
                    break
                }
                j++
            }
        }
        return columnIndex
    }

    fun containsAvifFile(files: List<CacheFileHolder>): Boolean {
        for (file in files) {
            // Directories are skipped; only a file's last extension counts, compared in lowercase
            // with Locale.ROOT, so "A.AVIF" matches and a name without a dot does not.
            if (file.file.isDirectory) continue
            val ext = file.file.server_filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
            if (ext == "avif") return true
        }
        return false
    }

    /**
     * Builds a flow over the given tables of [w] that is re-evaluated through [transform].
     */
    fun createPagedFlow(
        w: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        transform: (Any?) -> Any?
    ): Flow2<Any?> =
        CoroutinesRoom.createFlow(w, inTransaction, tableNames, Callable { transform(DatabaseConnection(w.openHelper.writableDatabase)) })

    /**
     * Returns an [IconCompat] equivalent to the given platform [Icon].
     */
    fun fromAndroidIcon(icon: Icon): IconCompat = IconCompat.createFromIcon(icon)!!

    fun schedulePhotoUpload(context: Context) {
        val prefs = context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)
        // Both settings default to true, so uploads wait for an unmetered network and a battery
        // that is not low unless the user turned these off.
        val wifiOnly = prefs.getBoolean("syncWifiOnly", true)
        val pauseOnLow = prefs.getBoolean("syncPauseOnLowBattery", true)

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(pauseOnLow)
            .build()

        val request = OneTimeWorkRequest.Builder(PhotoUploadWorker::class.java).setConstraints(constraints).build()

        WorkManager.getInstance(context)
            .enqueueUniqueWork("photo_upload", ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Directories are dropped from every returned list. Metadata is fetched once for files without
     * a download link, then once more for files that have a link but no thumbnail list. Failures
     * of either fetch are logged and the method continues.
     */
    suspend fun fetchFileThumbnails(
        files: List<CacheFileHolder>,
        client: BaiduNetdiskService
    ): List<CacheFileHolder> {
        // 只对文件（非目录）尝试获取 filemetas
        val nonDirFiles = files.filter { !it.file.isDirectory }

        // 仅对缺少缩略图 URL 的文件调用 filemetas
        val needsMeta = nonDirFiles.filter { file ->
            file.getDownloadLink().isNullOrBlank()
        }

        val fsIds = needsMeta.map { it.file.fs_id }
        // Nothing needs metadata, so every non-directory file is returned, including ones the
        // later filter would have removed.
        if (fsIds.isEmpty()) {
            return nonDirFiles
        }

        val metas = try {
            // One batched request for all missing ids; a thrown error turns into an empty list so
            // the merge below leaves those files unchanged.
            client.fetchImageDetails(fsIds)
        } catch (e: Throwable) {
            Log.w("BaiduBrowser", "ensureImageMetas filemetas failed, continuing with list thumbnails: ${e.message}")
            emptyList()
        }

        // 构建 fs_id → meta 的映射
        val metaMap = metas.associateBy { it.fs_id }

        // 合并 metas 到 files 中
        val merged = nonDirFiles.map { file ->
            if (file.getDownloadLink().isNullOrBlank()) {
                val meta = metaMap[file.file.fs_id]
                // meta is null when the response had no entry for this fs_id.
                CacheFileHolder.withMeta(file, meta)
            } else {
                file
            }
        }

        // 只保留有缩略图 URL 或 thumbs 的文件
        val filesWithThumb = merged.filter { !it.getDownloadLink().isNullOrBlank() || it.getThumbnailUrls().isNotEmpty() }

        // Files that can be downloaded but have no thumbnail URLs; only these go into the retry.
        val withoutThumbs = filesWithThumb.filter { cfh ->
            cfh.getThumbnailUrls().isEmpty() && !cfh.getDownloadLink().isNullOrBlank()
        }
        if (withoutThumbs.isEmpty()) {
            return filesWithThumb
        }

        Log.d("BaiduBrowser", "${withoutThumbs.size} \u5f20\u7167\u7247\u7684\u7f29\u7565\u56fe URL \u4e3a\u7a7a\uff0c\u5c1d\u8bd5\u91cd\u65b0\u83b7\u53d6")
        Analytics.track(
            "browserThumbsMissing",
            "count" to withoutThumbs.size,
            "files" to withoutThumbs.joinToString(",") { it.file.server_filename }
        )

        // 重试一次：重新调用 filemetas
        val retryMetas = try {
            val retryFsIds = withoutThumbs.map { it.file.fs_id }
            client.fetchImageDetails(retryFsIds)
        } catch (e: Throwable) {
            Log.w("BaiduBrowser", "retry filemetas for thumbnail URLs failed: ${e.message}")
            emptyList()
        }
        val retryMetaMap = retryMetas.associateBy { it.fs_id }

        val finalMerged = filesWithThumb.map { file ->
            if (file.getThumbnailUrls().isEmpty() && retryMetaMap.containsKey(file.file.fs_id)) {
                val meta = retryMetaMap[file.file.fs_id]
                CacheFileHolder.withMeta(file, meta)
            } else {
                file
            }
        }

        // 再次检查
        val stillWithoutThumbs = finalMerged.filter { it.getThumbnailUrls().isEmpty() && !it.getDownloadLink().isNullOrBlank() }
        // Files still without thumbnails are only logged and reported; they remain in the result
        // and are expected to be loaded from their download link.
        if (stillWithoutThumbs.isNotEmpty()) {
            Log.w("BaiduBrowser", "${stillWithoutThumbs.size} \u5f20\u7167\u7247\u7684\u7f29\u7565\u56fe URL \u4e3a\u7a7a\uff0c\u5c06\u4f7f\u7528\u539f\u56fe\uff08dlink\uff09\u4e0b\u8f7d")
            Analytics.track(
                "browserThumbsStillMissing",
                "count" to stillWithoutThumbs.size
            )
        }

        return finalMerged
    }

    fun objectsEqual(a: Any?, b: Any?): Boolean {
        // Two nulls are equal by reference; a single null is never equal. Example: (null, null)
        // gives true, (null, "x") gives false.
        return a === b || (a != null && a == b)
    }

    fun filterByFileType(fileType: String, files: List<CacheFileHolder>): List<CacheFileHolder> {
        // An empty fileType disables filtering and returns the same list instance.
        if (fileType == "") return files
        return files.filter { entry ->
            if (entry.file.isDirectory) {
                // 目录始终显示
                true
            } else {
                // The extension is uppercased before an exact comparison, so fileType must be
                // uppercase: "photo.jpg" matches "JPG", and "jpg" matches nothing.
                val ext = entry.file.server_filename.substringAfterLast('.', "").uppercase(Locale.ROOT)
                ext == fileType
            }
        }
    }

    /**
     * Walks the migration table from [start] to [end], returning the steps in order,
     * or null when no complete path exists.
     */
    @Suppress("UNCHECKED_CAST")
    fun findMigrationPath(xa: RoomDatabase.MigrationContainer, start: Int, end: Int): List<Any>? {
        // Equal versions need no steps and give an empty list, not null.
        if (start == end) {
            return emptyList()
        }
        val upgrade = end > start
        val result = ArrayList<Any>()
        var current = start
        while (if (upgrade) current < end else current > end) {
            // The per-version map must be a TreeMap, because the ordered key views below depend on
            // it. A version with no outgoing migrations ends the search with null.
            val targetNodes = xa.getMigrations()[current] as TreeMap<Int, Any>?
            val pair = if (upgrade) {
                // An upgrade tries the highest target first and a downgrade the lowest, so each
                // step jumps as far toward end as possible. Example: from 1 with targets {2,3} and
                // from 3 with {4}, going from 1 to 4 picks 1→3 and then 3→4.
                targetNodes?.let { it to it.descendingKeySet() }
            } else {
                targetNodes?.let { it to it.keys }
            }
            if (pair == null) {
                return null
            }
            val (targets, keys) = pair
            var found = false
            for (target in keys) {
                val inRange = if (upgrade) {
                    target in (current + 1)..end
                } else {
                    target in end until current
                }
                if (inRange) {
                    // target comes from this map's own key set, so the lookup cannot return null.
                    result.add(targets[target]!!)
                    current = target
                    found = true
                    break
                }
            }
            // No target lies between current and end, so no full path exists and the steps
            // collected so far are discarded.
            if (!found) {
                return null
            }
        }
        return result
    }

    fun validateKeysetInfo(keyset: Any?) {
        throw UnsupportedOperationException("library-internal: SelrotecHelpers.validateKeysetInfo")
    }

    fun claimReusableContinuation(continuation: Continuation<*>): Any? =
        throw UnsupportedOperationException("library-internal: SelrotecHelpers.claimReusableContinuation")

    /**
     * Below API 28 any reflection failure is logged and returns 0, which Android never uses as a
     * real resource id.
     */
    fun getResId(o: Any?): Int {
        if (Build.VERSION.SDK_INT >= 28) {
            return HandlerFactory.getResId(o as Icon)
        } else {
            try {
                val obj = o!!::class.java.getMethod("getResId").invoke(o)

                return obj as Int
            } catch (ex: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon resource", ex)
                return 0
            } catch (ex: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon resource", ex)
                return 0
            } catch (ex: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon resource", ex)
                return 0
            }
        }
    }

    /**
     * Same dispatch as getResId; a failed reflective call returns null instead of 0.
     */
    fun getResPackage(o: Any?): String? {
        if (Build.VERSION.SDK_INT >= 28) {
            return HandlerFactory.getResPackage(o as Icon)
        } else {
            try {
                val obj = o!!::class.java.getMethod("getResPackage").invoke(o)

                return obj as String?
            } catch (ex: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon package", ex)
                return null
            } catch (ex: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon package", ex)
                return null
            } catch (ex: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon package", ex)
                return null
            }
        }
    }

}
