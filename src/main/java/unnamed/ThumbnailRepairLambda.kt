package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.first

/**
 * Repairs the thumbnails of all film rolls: first the list page covers, then the cover images.
 * Other photos are repaired when their roll's detail page is opened.
 */
class ThumbnailRepairLambda(
    private val repository: FilmRollViewModel,
    private val context: Context
) {

    suspend operator fun invoke() {
        try {
            // first() takes one snapshot of the roll list, so rolls added while the repair runs
            // are not covered.
            val allRolls = repository.filmRepository.getAllFilmRolls().first()
            Log.d("ThumbnailRepair", "🔧 开始修复所有胶卷的缩略图，共 ${allRolls.size} 个胶卷")

            // 1. 修复列表页封面图
            var successCount = 0
            for (roll in allRolls) {
                // Only a true result is counted, and an exception from any roll ends both passes.
                if (repository.repairVersion(context, roll)) {
                    successCount++
                }
            }
            Log.d("ThumbnailRepair", "✅ 列表页封面图修复完成: $successCount/${allRolls.size} 个胶卷")

            // 2. 修复所有封面图
            var repairedCount = 0
            for (roll in allRolls) {
                if (repository.repairCoverThumbnail(context, roll)) {
                    repairedCount++
                }
            }
            Log.d("ThumbnailRepair", "✅ 封面图修复完成: $repairedCount/${allRolls.size} 个胶卷")

            Log.d("ThumbnailRepair", "✅ 列表页封面图修复完成，其他照片将在进入详情页时自动修复")

        } catch (e: Exception) {
            // Exceptions are logged here and not rethrown to the caller.
            Log.e("ThumbnailRepair", "🔧 修复所有胶卷缩略图时出错", e)
        }
    }
}
