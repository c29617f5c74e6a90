/*
 * Repairs missing or stale thumbnails for one film roll by rereading the roll's stored photo list
 * each round and handing the photos that need work to LoadPhotoTextCoroutine. repair() registers
 * the roll id in the view model's activeKeys so that a second concurrent call for the same roll
 * returns at once, then runs repairLoop, and finally calls repairRollThumbnails and releases the
 * key. repairLoop repeats with growing delays only while non-half-split Baidu netdisk photos keep
 * failing and the Baidu session stays authenticated. Baidu photos that are not half-split are
 * skipped while logged out, and the run may ask for reauthorization instead.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isBaiduNetdiskPhoto
import com.selrotec.data.model.isExternalNetdiskPhoto
import com.selrotec.data.model.isHalfSplitPhoto
import com.selrotec.data.model.needsHalfSplitGridThumbnailRepair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay

class RollThumbnailRepairJob(
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val context: Context
) {
    /**
     * 修复整卷缺失的缩略图
     */
    suspend fun repair() {
        // 防重复触发：同一 roll 只允许一个修复协程
        val repairKey = rollId
        // A false result from add means the key is already registered by another run, so this call
        // exits without touching that run's key.
        if (!viewModel.activeKeys.add(repairKey)) {
            Log.d("ThumbnailRepair", "⏭️ Roll $rollId: 修复已在进行中，跳过")
            return
        }

        // The finally block runs on normal return, exception and cancellation alike, so the key is
        // always released after the final repairRollThumbnails call.
        try {
            repairLoop()
        } finally {
            // 统一在这里清理 active key，覆盖所有退出路径
            repairQuietly()
            viewModel.activeKeys.remove(repairKey)
        }
    }

    /**
     * Exceptions from repairRollThumbnails are swallowed here so that the key removal following it
     * in repair's finally block still runs.
     */
    private suspend fun repairQuietly() {
        try {
            viewModel.repairRollThumbnails(rollId)
        } catch (_: Exception) {}
    }

    private suspend fun repairLoop() {
        var repairAttempt = 0
        var currentBackoffMs = 30_000L  // 初始 30 秒

        // If the context has no Job, the null-safe comparison is false and no round runs at all.
        while (currentCoroutineContext()[Job]?.isActive == true) {
            // Checked at the top of every round, so a suppression set during a backoff delay stops
            // the next round.
            if (viewModel.isRollSuppressed(rollId)) {
                return
            }
            repairAttempt++
            val roll = viewModel.filmRepository.getFilmRollByIdSuspend(rollId)
            if (roll == null) {
                Log.w("ThumbnailRepair", "⚠️ Roll $rollId: 未找到，跳过修复")
                return
            }

            val gson = Gson()
            // A null result and a parse failure both give an empty list, which ends the run as
            // having nothing to repair.
            val photos: List<Photo> = try {
                gson.fromJson(roll.photosJson, object : TypeToken<List<Photo>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) {
                Log.e("ThumbnailRepair", "❌ Roll $rollId: 解析照片列表失败", e)
                emptyList()
            }

            Log.d("ThumbnailRepair", "🔍 Roll $rollId [round $repairAttempt]: 检查 ${photos.size} 张照片的缩略图状态")

            // A photo qualifies if it needs a half-split grid thumbnail, has a non-blank url that
            // needsDownload accepts, or is an external netdisk photo whose thumbnail needsDownload
            // accepts or that has neither url nor thumbnail.
            val maintenanceCandidates = photos.filter { photo ->
                photo.needsHalfSplitGridThumbnailRepair() ||
                        (!photo.url.isNullOrBlank() && FilmRollViewModel.needsDownload(photo.url)) ||
                        (photo.isExternalNetdiskPhoto() && FilmRollViewModel.needsDownload(photo.thumbnail)) ||
                        (photo.isExternalNetdiskPhoto() && photo.url.isNullOrEmpty() && photo.thumbnail.isNullOrEmpty())
            }

            // Only the first round logs these details, so retries do not repeat them.
            if (repairAttempt == 1) {
                maintenanceCandidates.filter { it.isExternalNetdiskPhoto() }.forEach { photo ->
                    val thumbDisplay = photo.thumbnail?.take(50)
                    val urlDisplay = photo.url?.take(50)
                    val assetIdDisplay = photo.assetIdentifier?.take(30)
                    android.util.Log.d(
                        "ThumbnailRepair",
                        "  📷 ${photo.fileName}: thumbnail=$thumbDisplay, url=$urlDisplay, assetId=$assetIdDisplay"
                    )
                }
            }

            if (maintenanceCandidates.isEmpty()) {
                Log.d("ThumbnailRepair", "✅ Roll $rollId [round $repairAttempt]: 所有缩略图完好，无需修复")
                return
            }

            Log.d("ThumbnailRepair", "🔧 Roll $rollId [round $repairAttempt]: 发现 ${maintenanceCandidates.size} 张缩略图缺失，开始修复...")

            // 区分半格修复和百度网盘修复
            val isBaiduAuthed = viewModel.baiduAuthService.isAuthenticated().value

            // 百度照片仅在已登录时修复，其余照片（含半格）照常修复
            val baiduMaintenancePhotos = maintenanceCandidates.filter { photo ->
                if (!photo.isHalfSplitPhoto() && photo.isBaiduNetdiskPhoto()) isBaiduAuthed else true
            }

            // The candidate list is non-empty here, so an empty filtered list means every
            // candidate was a non-half-split Baidu photo while not authenticated; both branches
            // end the run.
            if (baiduMaintenancePhotos.isEmpty()) {
                val baiduNeedingRepair = maintenanceCandidates.filter {
                    it.isBaiduNetdiskPhoto() && !it.isHalfSplitPhoto()
                }
                if (baiduNeedingRepair.isNotEmpty() && !isBaiduAuthed) {
                    // 百度照片需要修复但未登录，引导用户授权
                    Log.d("ThumbnailRepair", "🔐 Roll $rollId: 百度未登录且有缺失缩略图，引导授权")
                    if (viewModel.baiduAuthService.isAuthenticated().value != true) {
                        viewModel.baiduAuthService.triggerReauthIfNeeded("detail_thumb_need_login")
                    }
                    return
                }
                Log.d("ThumbnailRepair", "⏸️ Roll $rollId: 百度未登录，跳过百度缩略图修复")
                return
            }

            val uploadService = PhotoUploadService(4)
            // coroutineScope suspends until every child started inside it completes, so results
            // are final before they are counted.
            val results = coroutineScope {
                LoadPhotoTextCoroutine(
                    photos = baiduMaintenancePhotos,
                    uploadService = uploadService,
                    viewModel = viewModel,
                    rollId = rollId,
                    context = context
                ).invoke(this)
            }

            val success = results.count { it.success }
            val failed = results.count { !it.success }
            // The Baidu counts exclude half-split photos, which are counted separately in
            // successHalf whatever their source.
            val failedBaidu = results.count {
                !it.success && it.photo.isBaiduNetdiskPhoto() && !it.photo.isHalfSplitPhoto()
            }
            val successBaidu = results.count {
                it.success && it.photo.isBaiduNetdiskPhoto() && !it.photo.isHalfSplitPhoto()
            }
            val successHalf = results.count { it.success && it.photo.isHalfSplitPhoto() }
            Log.d("ThumbnailRepair", "🔧 Roll $rollId [round $repairAttempt] 修复完成: 成功=$success, 失败=$failed, 百度失败=$failedBaidu, 半格=$successHalf")
            
            // 每次有百度成功或半格成功，都更新 count
            if (successBaidu > 0 || successHalf > 0) {
                // Called at most once per round, however many photos succeeded.
                viewModel.incrementCount(rollId)
            }

            // 无百度照片修复失败则停止重试
            if (failedBaidu == 0) {
                Log.d("ThumbnailRepair", "✅ Roll $rollId: 无百度照片修复失败，停止重试")
                return
            }

            // 百度照片有失败：检查登录状态
            if (viewModel.baiduAuthService.isAuthenticated().value) {
                // 已登录但仍有失败 → 指数退避后再试
                Log.d("ThumbnailRepair", "🔄 Roll $rollId: $failedBaidu 张百度照片待重试，${currentBackoffMs/1000}s 后再试...")
                delay(currentBackoffMs)
                // Starting at 30000 ms, the waits run 30000, 45000, 67500, 101250, then 151875 is
                // capped to 120000, which stays the delay for every later round.
                currentBackoffMs = (currentBackoffMs * 1.5).toLong().coerceAtMost(120_000L) // 最大2分钟
            } else {
                // 未登录 → 停止，等待登录后再补拉
                Log.d("ThumbnailRepair", "⏸️ Roll $rollId: 百度未登录，停止失败重试（登录后将自动补拉）")
                return
            }
        }
    }
}
