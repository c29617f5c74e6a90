/*
 * Repairs one photo's thumbnail as a suspending block. It waits on the preparation blocks, then
 * picks a repair routine from the photo's split state or its cloud kind, and releases the
 * preparation blocks in a finally block. Any exception from a repair routine is logged and becomes
 * a failed result, so the caller gets a RepairResult either way.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.selrotec.data.model.Photo
import com.selrotec.data.model.cloudNetdiskKind
import com.selrotec.data.model.isHalfSplitPhoto
import kotlinx.coroutines.CoroutineScope

class PhotoUploadBlock(
    private val preparationBlocks: PreparationBlocks,
    private val photoArg: Photo,
    private val repositoryArg: FilmRollViewModel,
    private val sourceName: String,
    private val appContext: Context,
) : suspend (CoroutineScope) -> Any? {
    /** Runs as an async block: waits for a free slot, repairs the photo's thumbnail, frees the slot. */
    override suspend fun invoke(scope: CoroutineScope): Any? = repair()

    suspend fun repair(): RepairResult {
        // The wait happens outside the try, so the release runs only after this wait has returned
        // normally.
        preparationBlocks.awaitReady()
        try {
            val photo = photoArg
            val repo = repositoryArg
            val src = sourceName
            val ctx = appContext
            val ok = try {
                when {
                    // Half-split photos are checked first and take this path whatever their cloud
                    // kind is.
                    photo.isHalfSplitPhoto() -> repo.repairHalfSplitThumbnail(photo, src)
                    photo.cloudNetdiskKind() == "baidu"        -> repo.repairThumbnail(ctx, src, photo, silent = true)
                    photo.cloudNetdiskKind() == "webdav"       -> repo.repairWebDavThumbnail(ctx, photo, src)
                    else -> {
                        Log.w("ThumbnailRepair", "🔧 未知网盘来源 assetId=${photo.assetIdentifier?.take(40)}，跳过修复")
                        false
                    }
                }
            } catch (e: Exception) {
                Log.w("ThumbnailRepair", "🔧 修复失败 ${photo.id}: ${e.message}")
                false
            }
            return RepairResult(photo, ok)
        } finally {
            (preparationBlocks as Disposable2).release()
        }
    }
}
