/*
 * Snapshots the view model's roll list to choose the target roll IDs, then handles them one at a
 * time, each under its own mutex from getLock. All roll updates finish before the cover preference
 * is written.
 */
package unnamed

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.sync.withLock

/**
 * 为胶卷应用封面：
 * - 当前筛选为「所有胶卷」且输入的机型非空、非 "custom" 时，更新该机型下全部非自定义胶卷；找不到时退回扫描到的胶卷；
 * - 其余情况仅更新扫描到的胶卷；
 * - 每个胶卷在各自的锁内读取最新数据，封面变化时落库并同步该胶卷；
 * - 满足条件时把所选封面记入本地偏好。
 */
private suspend fun ApplyRollCover(
    customCameraName: String,
    viewModel: FilmRollViewModel,
    scannedRollId: String?,
    currentFilter: RollFilter,
    resultUrl: String
) {
    val trimmedName = customCameraName.trim()
    val rolls = viewModel.filmRollsFlow.value ?: emptyList()
    val presets = RollTypes.rollTypes

    val isActualCustomCamera = currentFilter != RollFilter.ALL_ROLLS ||
            trimmedName.isBlank() ||
            trimmedName == "custom"

    val trimmedScannedRollId = scannedRollId?.trim()?.takeIf { it.isNotEmpty() }
    val targetRollIds = if (isActualCustomCamera) {
        listOfNotNull(trimmedScannedRollId)
    } else {
        // Custom rolls are excluded, and modelId is trimmed, so " X100 " matches "X100". A null
        // modelId compares as empty and so never matches a non-blank name.
        val cameraRolls = rolls.filterNot { it.isCustom }.filter { (it.modelId?.trim() ?: "") == trimmedName }
        // With no match the scanned ID is used instead. That may also be absent, which leaves an
        // empty list and nothing to update.
        cameraRolls.map { it.id }.ifEmpty { listOfNotNull(trimmedScannedRollId) }.distinct()
    }

    targetRollIds.forEach { rollId ->
        val mutex = viewModel.getLock(rollId)
        mutex.withLock {
            // return@withLock leaves only this roll's lock block, so a roll missing from the
            // repository is skipped and the loop goes on.
            val latest = viewModel.filmRepository.getFilmRollByIdSuspend(rollId) ?: return@withLock
            // An unchanged cover causes neither a write nor a sync.
            if (latest.coverUrl != resultUrl) {
                viewModel.filmRepository.updateFilmRoll(latest.copy(coverUrl = resultUrl))
                viewModel.rollSyncer.syncRoll(rollId)
            }
        }
    }

    if (!isActualCustomCamera && trimmedName.isNotBlank() && trimmedName != "custom" && viewModel.connectionState.value) {
        val prefs = viewModel.context.getSharedPreferences("selrotec_create_roll", Context.MODE_PRIVATE)
        prefs.edit { putString("selected_cover_$trimmedName", resultUrl) }
    }
}
