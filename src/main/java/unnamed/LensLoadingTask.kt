/*
 * Runs coroutine jobs for a screen that passes in its own Compose state holders, so results are
 * written into that state rather than returned. File IDs are split into batches of 50 and fetched
 * concurrently in the caller's scope, then joined back into one list. Photo uploads run one async
 * job per photo. Lens-model loading pages through a cursor and merges or replaces the list. Login
 * allows one attempt at a time through a mutex and runs its work on the IO dispatcher.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.baidu.BaiduFile
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * 协程任务集合：
 * - 按 fs_id 分批获取百度网盘文件
 * - 更新照片
 * - 并发处理照片列表
 * - 镜头模型分页加载
 * - 登录
 */
class LensLoadingTask {

    suspend fun fetchBatches(
        scope: CoroutineScope,
        files: ArrayList<BaiduFile>,
        repository: BaiduBrowseRepository
    ): List<CacheFileHolder> {
        // Returns at once for an empty list, so no map or async jobs are built.
        if (files.isEmpty()) return emptyList()

        // If two files share an fs_id, the later one wins in the map. Every batch job receives the
        // same map.
        val filesMap = files.associateBy { it.fs_id }
        val fsIds = files.map { it.fs_id }
        // For example, 120 IDs give batches of 50, 50 and 20, which makes three concurrent jobs.
        val batches = fsIds.chunked(50)

        val deferreds = batches.map { batch ->
            scope.async(block = BatchFetchBlock(repository, batch, filesMap))
        }
        // awaitAll fails if any batch fails. flatten keeps the results in batch order.
        return deferreds.awaitAll().flatten()
    }

    suspend fun updatePhotoThumbnail(
        repository: FilmRollViewModel,
        context: Context,
        photoUrl: String,
        photo: Photo,
        viewSuiteId: String
    ) {
        val thumbnailUri = FilmRollViewModel.findThumbnailUri(context, photoUrl, photo.url)
        // Only the thumbnail field of the matching photo in the roll is replaced.
        repository.updatePhotoInRoll(viewSuiteId, photo.id) { p ->
            p.copy(thumbnail = thumbnailUri)
        }
    }

    suspend fun uploadPhotos(
        scope: CoroutineScope,
        photos: ArrayList<Photo>,
        uploadService: PhotoUploadService,
        repository: FilmRollViewModel,
        viewSuiteId: String,
        context: Context
    ): List<Any?> {
        val deferreds = photos.map { photo ->
            scope.async(block = PhotoUploadBlock(uploadService, photo, repository, viewSuiteId, context))
        }
        // Results come back in the same order as the photos list.
        return deferreds.awaitAll()
    }

    suspend fun loadLensModels(
        loading: MutableState<Boolean>,
        lensModelsNextCursor: MutableState<String?>,
        lensModels: MutableState<List<LensModelDto>>,
        lensModelsHasMore: MutableState<Boolean>,
        repository: FilmRollViewModel,
        existingCursor: String?
    ) {
        loading.value = true
        val result = repository.loadLensModelsPage(
            size = 200,
            cursor = existingCursor
        )
        result.onSuccess { page ->
            val merged = (lensModels.value + page.items).distinctBy { it.id }
            lensModels.value = merged
            // A blank cursor becomes null. For example, "  " trims to "" and is then dropped.
            lensModelsNextCursor.value = page.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            // Paging continues only if the server reports more pages and a usable cursor exists.
            lensModelsHasMore.value = page.hasMore && lensModelsNextCursor.value != null
        }
        // On failure the list and cursor stay unchanged, and no error message is set. Clearing
        // hasMore stops further paging.
        if (result.isFailure) {
            lensModelsHasMore.value = false
        }
        loading.value = false
    }

    suspend fun reloadLensModels(
        loading: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        lensModels: MutableState<List<LensModelDto>>,
        lensModelsNextCursor: MutableState<String?>,
        lensModelsHasMore: MutableState<Boolean>,
        repository: FilmRollViewModel
    ) {
        loading.value = true
        errorMessage.value = null
        // A reload always starts from the first page (null cursor) and asks for 50 items, not the
        // 200 used when paging.
        val result = repository.loadLensModelsPage(size = 50, cursor = null)
        result.onSuccess { page ->
            lensModels.value = page.items
            lensModelsNextCursor.value = page.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            lensModelsHasMore.value = page.hasMore && lensModelsNextCursor.value != null
        }.onFailure { e ->
            errorMessage.value = e.message
        }
        loading.value = false
    }

    suspend fun login(
        mutex: Mutex,
        loading: MutableState<Boolean>,
        error: MutableState<String?>,
        onSuccess: () -> Unit,
        authManager: UserAuthManager,
        phoneNumber: String
    ) {
        // tryLock returns false while another login holds the mutex, so a repeated call returns at
        // once instead of waiting.
        if (!mutex.tryLock()) return
        try {
            loading.value = true
            error.value = null
            val result = withContext(Dispatchers.IO, LoginBlock(authManager, phoneNumber))
            if (result.isSuccess) {
                onSuccess()
            } else {
                // The fixed message is used when the failure has no exception or the exception has
                // no message.
                error.value = result.exceptionOrNull()?.message ?: "登录失败"
            }
        } finally {
            loading.value = false
            // Unlocking in finally releases the mutex even if onSuccess throws.
            mutex.unlock(null)
        }
    }
}
