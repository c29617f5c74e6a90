/*
 * Runs one of several coroutine bodies picked by the variant byte given at construction. The body
 * then reads its inputs by casting the untyped first, second and third slots. invoke dispatches on
 * the byte. Most branches drive an activity or view model: they set a busy flag or toast, do the
 * work off the main path, then restore UI state in a finally block. Every branch returns Unit,
 * except variant 7, which returns the worker's doWork result, and the fallback branch, which
 * throws.
 */
package unnamed

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.ProduceStateScope
import androidx.core.content.ContextCompat
import androidx.work.ListenableWorker
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.migration.ReferenceToCopyMigrationWorker
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.StorageProductItem
import com.selrotec.util.UpdateManager.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.log
import java.util.Date
import java.util.UUID

// Coroutine bodies for several call sites; [variant] selects which one runs.
class MultiStateSuspendLambda private constructor(
    private val variant: Byte,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : suspend (CoroutineScope) -> Any? {

    /**
     * Leaves first null. So variants whose body reads first, such as produceState, must use the
     * four-argument constructor.
     */
    constructor(second: Any?, third: Any?, variant: Byte) : this(variant, null, second, third)

    constructor(third: Any?, variant: Byte) : this(variant, null, null, third)

    constructor(first: Any?, second: Any?, third: Any?, variant: Byte) : this(variant, first, second, third)

    /**
     * Marks the activity as cleaning and refreshes its button before any work. The finally block
     * clears the flag on both success and failure, so the button never stays stuck.
     */
    private suspend fun cleanupCache(): Any? {
        val self = third as NativeSettingsActivity
        self.isCleaningCache = true
        self.updateCacheButton()
        try {
            val vm = self.filmRollViewModel
            val stats = vm.filmRepository.cleanupOrphanImportedFiles()
            val parts = ArrayList<String>()
            // When nothing was deleted, only the no-leftover message is shown, with no size text.
            if (stats.deletedCount == 0) {
                parts.add(self.getString(R.string.cache_cleanup_no_leftover))
            } else {
                // Non-positive sizes skip the logarithm, which has no finite value at zero. For
                // example, 1572864 bytes gives log base 1024 of about 2.06, so index 2. Then
                // 1572864 / 1024² = 1.5, formatted as "1.5" followed by units[2].
                val sizeStr = if (stats.freedBytes <= 0L) "0 B" else {
                    val bytes = stats.freedBytes.toDouble()
                    val units = SelrotecUtils3.SIZE_UNITS
                    // Index of the 1024-based unit, capped at the last entry.
                    val digitGroups = log(bytes, 1024.0).toInt().coerceAtMost(3)
                    "%.1f %s".format(bytes / Math.pow(1024.0, digitGroups.toDouble()), units[digitGroups])
                }
                parts.add(self.getString(R.string.cache_cleanup_deleted, stats.deletedCount, sizeStr))
            }
            // Preview cache clearing runs on the IO dispatcher. It happens after the orphan
            // cleanup and only when that cleanup did not throw.
            withContext(Dispatchers.IO) {
                self.clearPreviewCache()
            }
            parts.add(self.getString(R.string.cache_cleanup_preview_cleared))
            // Joins every collected message into one long toast, using the resource separator.
            Toast.makeText(self, parts.joinToString(self.getString(R.string.toast_result_separator)), Toast.LENGTH_LONG).show()
        } catch (t: Exception) {
            Toast.makeText(self, self.getString(R.string.cache_cleanup_failed, t.message), Toast.LENGTH_LONG).show()
        } finally {
            self.isCleaningCache = false
            self.updateCacheButton()
        }
        return Unit
    }

    /**
     * Any variant above 7, or any negative one, falls to the fallback branch.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (variant.toInt()) {
            0 -> deleteFilmRoll()
            1 -> produceState()
            2 -> importSelectedPhotos()
            3 -> purchaseStorageProduct()
            4 -> runPhotoMigration()
            5 -> downloadUpdate()
            6 -> cleanupCache()
            7 -> runReferenceToCopyMigration()
            else -> runWorkerPipeline()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun produceState(): Any? {
        // Slots are read as first = context, second = flow, third = state scope. Each emitted
        // value overwrites the scope's value, so only the latest emission is kept.
        val continuation = third as ProduceStateScope<Any?>
        val block = second as Flow<Any?>
        val context = first as CoroutineContext
        // With an empty context the flow is collected on the caller's context. Otherwise
        // collection switches to the given context, and each value is still written to the same
        // scope.
        if (context == EmptyCoroutineContext) {
            block.collect { continuation.value = it }
        } else {
            withContext(context) {
                block.collect { continuation.value = it }
            }
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun deleteFilmRoll(): Any? {
        val filmRollViewModel = second as FilmRollViewModel
        val vm = filmRollViewModel.rollSyncer
        val enabled = vm.syncEnabled.value as Boolean
        val rolls = filmRollViewModel.filmRolls.value as List<FilmRollEntity>?
        val id = third as String
        // An id with no matching roll, or a null roll list, ends the call silently, with no sync
        // request.
        val roll = rolls?.find { it.id == id } ?: return Unit
        // Cloud-synced rolls, while sync is on, are only marked for deletion and left for the
        // syncer to push. Their local files and database row stay in place at this point.
        if (enabled && roll.cloudSyncEnabled) {
            vm.markPendingDelete(roll)
            LogHelper.logWithValue("\u2601\ufe0f [deleteFilmRoll] Cloud roll marked PENDING_DELETE, will push: ", roll.name, "ViewModel")
            vm.requestSync()
            return Unit
        }
        // Local deletion removes photo files before the database row, then drops the roll's sync
        // state. A sync is requested on both paths.
        PhotoFileCleaner.deletePhotoFiles(filmRollViewModel.appContext, roll.photosJson)
        filmRollViewModel.filmRepository.deleteFilmRoll(roll)
        vm.rollSyncStates.remove(roll.id)
        LogHelper.logWithValue("\u2705 [deleteFilmRoll] Local roll deleted: ", roll.name, "ViewModel")
        vm.requestSync()
        return Unit
    }

    private suspend fun importSelectedPhotos(): Any? {
        val activity = third as NativeBaiduBrowserActivity
        try {
            val browserViewModel = activity.browserViewModel
            // An empty selection shows a short toast and returns before any confirmation prompt.
            val selectedFiles = coroutineScope { browserViewModel.selectedFiles() }
            val service = activity.baiduNetdiskService
            val selectedItems = AppUtils.loadFileMetas(selectedFiles, service)
            if (selectedItems.isEmpty()) {
                Toast.makeText(activity, "没有可导入的照片", Toast.LENGTH_SHORT).show()
                return Unit
            }
            // Some selections have to be confirmed by the user before importing.
            if (AppUtils.needsImportConfirmation(selectedItems) && !activity.confirmImport()) {
                return Unit
            }
            // Each photo gets a new random id. The path is Base64-encoded with NO_WRAP so it stays
            // on one line and adds no colons to the colon-separated asset identifier. Zero or
            // negative sizes become null.
            val photoList = selectedItems.map { item ->
                val f = item.file
                val meta = item.meta
                Photo(
                    id = UUID.randomUUID().toString(),
                    url = "",
                    fileName = f.server_filename,
                    addedAt = Date(),
                    assetIdentifier = "baidu:${f.fs_id}:${Base64.encodeToString(f.path.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}",
                    importSource = "baidu",
                    fileSize = f.size,
                    fingerprintWidth = meta?.width?.takeIf { it > 0 },
                    fingerprintHeight = meta?.height?.takeIf { it > 0 }
                )
            }
            // Each selected item gets a deferred download task. The tasks are passed to the view
            // model alongside the Photo records built above, in the same order.
            val importTasks = selectedItems.map { item -> suspend { activity.downloadImportedFile(item) } }
            val vm = activity.filmRollViewModel
            vm.importPhotos(activity.applicationContext, activity.targetRollId, photoList, importTasks)
            Toast.makeText(activity, "开始导入 ${selectedItems.size} 张照片…", Toast.LENGTH_SHORT).show()
            // The activity finishes right after the import is handed off. The finally block then
            // skips updateImportState because isFinishing is true.
            activity.finish()
        } catch (e: Exception) {
            // Uses the exception message when there is one, else a fixed fallback text.
            Toast.makeText(activity, e.message ?: "准备导入失败", Toast.LENGTH_LONG).show()
        } finally {
            activity.isPreparingImport = false
            if (!activity.isFinishing) activity.updateImportState()
        }
        return Unit
    }

    private suspend fun purchaseStorageProduct(): Any? {
        val activity = second as NativeCloudSyncSettingsActivity
        val product = third as StorageProductItem
        try {
            val commerce = activity.commerceManager
            val productId = product.productId
            val promoCode = activity.promoCode
            val result2 = commerce.purchase(activity, productId, "storage_purchase", null, promoCode)
            // Success needs both a successful Result and a true value. A successful Result holding
            // false shows no status and leaves the failure branch untouched.
            if (result2.isSuccess && result2.getOrDefault(false)) {
                val vm = activity.filmRollViewModel
                // The plan sync is launched in the view model's scope on IO, so it is not tied to
                // this coroutine. The 300 ms delay only postpones the status text.
                CoroutineScopes.scopeOf(vm).launch(Dispatchers.IO) {
                    vm.syncStoragePlan()
                }
                delay(300L)
                activity.showStatus("购买成功！档位已生效，正在同步…")
            }
            if (result2.isFailure) {
                // A cancelled purchase shows nothing. A pending purchase stores its error on the
                // activity instead of showing a status. Any other failure, including a null
                // exception, shows a generic failure text.
                when (val err = result2.exceptionOrNull()) {
                    is NotLoggedInException -> activity.showStatus("请先登录")
                    is PurchaseCancelledException -> Unit
                    is PurchasePendingException -> activity.pendingPurchaseError = err
                    else -> activity.showStatus("购买失败: ${err?.message ?: "未知错误"}")
                }
            }
        } catch (e: Exception) {
            activity.showStatus("购买异常: ${e.message}")
        } finally {
            // Runs on every path, including thrown exceptions: it clears the purchasing flag,
            // redraws the buttons and reloads storage info.
            activity.isPurchasing = false
            activity.updatePurchaseButtons()
            activity.refreshStorageInfo()
        }
        return Unit
    }

    private suspend fun downloadUpdate(): Any? {
        val info = third as UpdateInfo
        val activity = second as NativeHomeActivity
        try {
            // The session token is obtained before the download starts. A failure here lands in
            // the same catch block as a download failure.
            val token = activity.filmRollViewModel.sessionManager.ensureSessionToken()
            UpdateDownloader.download(
                activity,
                info.versionCode,
                info.downloadUrl,
                info.versionName,
                token
            ).collect(HomeStateCollector(activity, 21))
        } catch (e: Exception) {
            // Any exception during the token lookup or the collection resets the update state to
            // idle, then shows the error in a toast.
            activity.updateState.value = UpdateIdle
            Toast.makeText(activity, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
        return Unit
    }

    private suspend fun runReferenceToCopyMigration(): Any? {
        // The worker's own doWork runs the copy migration and reports it.
        return (third as ReferenceToCopyMigrationWorker).doWork()
    }

    private suspend fun runPhotoMigration(): Any? {
        val activity = second as NativeHomeActivity
        try {
            // Waits 12 seconds, then lowers the priority of whichever thread resumes this
            // coroutine, before checking migration state.
            delay(12000L)
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            val runner = MigrationRunner(activity, activity.filmRepository)
            val stateManager = MigrationStateManager(activity)
            val state = stateManager.preferences.getString("migration_status", "not_started")
            // Only a stored status of exactly "completed" skips the migration. A missing key reads
            // as "not_started".
            if (state != "completed") {
                // API 33 and later checks the media-images permission, and earlier releases check
                // external storage read. A missing permission only logs a warning.
                val perm = if (Build.VERSION.SDK_INT >= 33) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE
                if (!(ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED)) {
                    Log.w("NativeHomeActivity", "Migration skipped: permission not granted.")
                } else {
                    // The runner executes on the IO dispatcher. Its migrated and missing counts
                    // are logged.
                    val result2 = withContext(Dispatchers.IO) { runner.run() }
                    Log.d("NativeHomeActivity", "Migration completed: ${result2.migratedCount} migrated, ${result2.missingCount} missing")
                }
            }
            // Called after a completed, skipped or denied migration. It is not called when an
            // exception is thrown, because the catch block only logs.
            activity.onMigrationFinished()
        } catch (e: Exception) {
            Log.e("NativeHomeActivity", "Migration failed", e)
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runWorkerPipeline(): Any? {
        // WorkManager's own run of a worker (foreground promotion, then startWork); it ran only
        // inside that library.
        throw UnsupportedOperationException("library-internal: WorkerWrapper runWorker")
    }

}
