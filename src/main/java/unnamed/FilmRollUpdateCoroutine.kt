/*
 * Two suspend extensions each edit one existing film roll while holding that roll's mutex, save
 * the changed copy through filmRepository, and then ask rollSyncer to sync the roll. The camera
 * update clears the id whenever the name is empty. After saving, it puts a manual camera entry
 * into cameraModelCache. The film update picks the name and cover depending on whether the model
 * is custom and on connectionState. Neither function creates a roll; if the roll is missing, the
 * call just ends.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.FilmModel
import kotlinx.coroutines.sync.withLock

/**
 * 更新已有胶卷卡片上的相机型号（不创建新卡）。
 */
internal suspend fun FilmRollViewModel.updateFilmRollCameraModel(
    rollId: String,
    cameraModelId: String?,
    cameraModelName: String?,
) {
    // The read, write, sync and cache steps all run while the lock for this roll is held.
    filmRollMutex(rollId).withLock {
        // 内存列表中找不到时回退到仓库查询
        val roll = filmRollsFlow.value?.firstOrNull { it.id == rollId }
            ?: filmRepository.getFilmRollByIdSuspend(rollId)
        if (roll == null) {
            Log.w("FilmRollViewModel", "updateFilmRollCameraModel: roll not found id=$rollId")
            return
        }

        // Blank input becomes null, so "  " is handled the same as a missing value.
        val cameraId = cameraModelId?.trim()?.takeIf { it.isNotEmpty() }
        val cameraName =
            cameraModelName?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { normalizeCameraName(it) }
        // The id is kept only together with a name, so id "x" with name " " saves both as null.
        val updated = roll.copy(
            cameraModel = cameraName,
            cameraModelId = if (cameraName == null) null else cameraId,
        )

        filmRepository.updateFilmRoll(updated)
        rollSyncer.syncRoll(rollId)

        if (!cameraName.isNullOrEmpty()) {
            // If the fetch fails, the list is empty, nothing matches, and the cache gets the
            // caller's id and name.
            val models = filmRepository.fetchCameraModels(false).getOrNull().orEmpty()
            val matchedModel = findCameraModel(updated, models)
            // A catalog match's id wins over the caller's id; nothing is cached when both are
            // null.
            val persistId = matchedModel?.id ?: cameraId
            if (persistId != null) {
                // The display option for the visible camera's resolved name comes first, then the
                // first option, then the trimmed displayName.
                val displayForCache = matchedModel?.let { m ->
                    val frames = cameraModelCache.getVisibleCameras()
                    val frame = frames.firstOrNull { it.modelId()?.trim() == m.id }
                    val preferred = frame?.resolvedName("")
                    m.displayNameOption(preferred)
                        ?: m.displayNameOptions.firstOrNull()
                        ?: m.displayName.trim()
                } ?: cameraName
                val coverForCache =
                    matchedModel?.coverUrl?.trim()?.takeIf { it.isNotEmpty() }
                cameraModelCache.upsertManualCamera(
                    id = persistId,
                    name = displayForCache,
                    cover = coverForCache,
                )
            }
        }

        Log.d(
            "FilmRollViewModel",
            "updateFilmRollCameraModel: saved rollId=$rollId camera=${cameraName ?: "(cleared)"} " +
                "cameraModelId=${updated.cameraModelId ?: "(cleared)"}",
        )
    }
}

/**
 * 更新已有胶卷对应的胶片名称、封面与 modelId，不创建新卡。
 */
internal suspend fun FilmRollViewModel.updateFilmRollFilmModel(
    rollId: String,
    sourcePath: String?,
    selectedModel: FilmModel,
) {
    filmRollMutex(rollId).withLock {
        // Unlike the camera update, this one checks only the in-memory list, so a roll that is not
        // loaded is skipped without logging.
        val roll = filmRollsFlow.value?.find { it.id == rollId } ?: return@withLock

        val trimmedSource = sourcePath?.trim()?.takeIf { it.isNotEmpty() }
        // 只有自定义型号才采用传入的名称
        val nextSource =
            if (selectedModel.id == "custom") {
                // A blank source path on a custom model falls back to displayName.
                trimmedSource ?: selectedModel.displayName
            } else {
                selectedModel.displayName
            }
        val next = roll.copy(
            model = nextSource,
            isCustom = selectedModel.id == "custom",
            coverUrl = when {
                selectedModel.id == "custom" ->
                    selectedModel.coverUrl?.takeIf { it.isNotBlank() }

                // Non-custom covers come from progressFlow only while connected; otherwise the
                // cover is cleared.
                connectionState.value -> progressFlow(selectedModel.id)?.takeIf { it.isNotBlank() }
                else -> null
            },
            modelId = selectedModel.id,
        )
        filmRepository.updateFilmRoll(next)
        rollSyncer.syncRoll(rollId)
        Log.d("ViewModel", "✅ Updated roll film model: rollId=$rollId modelId=${selectedModel.id}")
    }
}
