/*
 * Splits pending photos into halves in three ordered passes: cache each photo's source, decode and
 * find its split gap, then balance all gaps together and decode again to write the halves into
 * HalfFrameSplits. Each pass reports progress after every photo. Balancing needs every gap, so
 * analysis must finish before splitting starts. Temporary source files are always deleted at the
 * end, and halves already written are deleted if splitting fails.
 */
package unnamed

import com.selrotec.data.model.HalfFrameSplitProgressEvent
import com.selrotec.data.model.HalfFrameSplitResult
import com.selrotec.data.model.HalfFrameSplitStage
import com.selrotec.data.model.Photo
import com.selrotec.data.model.halfFrameSplitProgressFraction
import java.io.File

class HalfFrameSplitJob(
    private val pendingPhotos: List<Photo>,
    private val splitter: PhotoSplitter,
    private val onProgress: (HalfFrameSplitProgressEvent) -> Unit
) {
    suspend fun run(): HalfFrameSplitResult {
        // Photos whose asset identifier already starts with "halfsplit:" are skipped; a null
        // identifier counts as empty, so that photo is kept.
        val todoPhotos = pendingPhotos.filter { photo ->
            !photo.assetIdentifier.orEmpty().startsWith("halfsplit:")
        }
        // The job throws when nothing is left, before any directory or file is created.
        if (todoPhotos.isEmpty()) {
            throw CrossPlatformException("当前胶卷没有可分割的照片。")
        }
        // Progress counts against the filtered count, so three photos report 1/3, 2/3 and 3/3 in
        // each of the three stages.
        val total = todoPhotos.size
        val outDir = File(splitter.context.filesDir, "HalfFrameSplits")
        if (!outDir.exists()) outDir.mkdirs()

        val preparedPairs = mutableListOf<PreparedSource>()
        // These temporary paths are removed by the outer finally, whether the job succeeds or
        // throws.
        val cleanupFiles = mutableListOf<String>()
        try {
            for (index in todoPhotos.indices) {
                val photo = todoPhotos[index]
                val source = splitter.chooseSource(photo)
                    ?: throw CrossPlatformException("照片源无效：${photo.id}")
                val prepared = splitter.cacheSource(photo, source)
                preparedPairs.add(prepared)
                prepared.temporaryPathToCleanup?.let(cleanupFiles::add)

                val stage = HalfFrameSplitStage.CACHING
                val completedUnits = index + 1
                onProgress(
                    HalfFrameSplitProgressEvent(
                        stage,
                        completedUnits,
                        total,
                        halfFrameSplitProgressFraction(stage, completedUnits, total)
                    )
                )
            }

            val gaps = mutableListOf<GapInfo>()
            for (index in preparedPairs.indices) {
                val prepared = preparedPairs[index]
                // A failed decode aborts the whole job. Each bitmap is recycled in finally, so at
                // most one decoded image is held at a time, at the cost of decoding it again when
                // splitting.
                val bitmap = PhotoSplitter.decodeRotated(splitter, prepared.file, prepared.photo.rotation)
                    ?: throw CrossPlatformException("图片解码失败：${prepared.photo.id}")
                try {
                    gaps.add(PhotoSplitter.findSplitPoint(prepared.photo.id, bitmap))
                } finally {
                    if (!bitmap.isRecycled) bitmap.recycle()
                }

                val stage = HalfFrameSplitStage.ANALYZING
                val completedUnits = index + 1
                onProgress(
                    HalfFrameSplitProgressEvent(
                        stage,
                        completedUnits,
                        total,
                        halfFrameSplitProgressFraction(stage, completedUnits, total)
                    )
                )
            }

            // The gaps are balanced across the whole roll and read back by position, so they must
            // line up index for index with preparedPairs.
            val balancedGaps = splitter.balanceSplits(gaps)
            val splittedPhotos = mutableListOf<Photo>()
            val generatedPaths = mutableListOf<String>()
            val generationCleanupFiles = mutableListOf<String>()

            try {
                for (index in preparedPairs.indices) {
                    val prepared = preparedPairs[index]
                    val bitmap = PhotoSplitter.decodeRotated(splitter, prepared.file, prepared.photo.rotation)
                        ?: throw CrossPlatformException("图片解码失败：${prepared.photo.id}")
                    try {
                        val gap = balancedGaps[index]
                        // The second ratio is the gap width as a share of the image width, for
                        // example 40 / 4000 = 0.01. maxOf keeps the divisor at least 1.
                        val ratios = GapRatios(
                            gap.centerRatio,
                            gap.width.toDouble() / maxOf(1, gap.imageWidth)
                        )
                        // The result is a triple of new photos, their paths, and files to delete
                        // later.
                        val result = splitter.splitPhoto(bitmap, prepared.photo, gap, ratios, outDir, index)
                        splittedPhotos.addAll(result.first)
                        generatedPaths.addAll(result.second)
                        generationCleanupFiles.addAll(result.third)
                    } finally {
                        if (!bitmap.isRecycled) bitmap.recycle()
                    }

                    val stage = HalfFrameSplitStage.SPLITTING
                    val completedUnits = index + 1
                    onProgress(
                        HalfFrameSplitProgressEvent(
                            stage,
                            completedUnits,
                            total,
                            halfFrameSplitProgressFraction(stage, completedUnits, total)
                        )
                    )
                }
            } catch (e: Exception) {
                // Remove the halves written so far before failing
                splitter.deleteFiles(generationCleanupFiles)
                // The original exception is rethrown after cleanup, and the outer finally still
                // removes the cached sources.
                throw e
            }

            return HalfFrameSplitResult(
                splittedPhotos,
                generatedPaths,
                generationCleanupFiles
            )
        } finally {
            splitter.deleteFiles(cleanupFiles)
        }
    }
}
