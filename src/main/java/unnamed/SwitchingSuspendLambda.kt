/*
 * A single suspend lambda hosts many unrelated coroutine bodies, and the `case` byte fixed at
 * construction picks which one runs. Each instance acts as a template: `invoke` calls `create` to
 * copy it with the given completion, then runs the copy's `invokeSuspend` once. The bodies handle
 * several jobs: search queries in view models, saving bitmaps, collecting cached image paths, a
 * partial SHA-1 fingerprint, a weighted k-means color palette, starting collectors in activity
 * scopes and building upload request bodies. The `result` passed to `invokeSuspend` is never read,
 * and no body shares state with another instance beyond the objects it was given.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.ui.graphics.Color
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.Photo
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.io.use
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope

internal class SwitchingSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Selects the body in `invokeSuspend`; 0 to 18 have their own branches and any other value
     * runs the upload-body branch, which `create` also rewrites to 19.
     */
    val case: Byte
    /**
     * Mutable because `create` may overwrite it with the value passed to `invoke`, after the copy
     * is constructed.
     */
    var receiver: Any? = null
    val argument: Any?

    constructor(argument: Any?, continuation: Continuation<*>?, case: Byte) : super(2, continuation as Continuation<Any?>?) {
        this.case = case
        this.argument = argument
    }

    /**
     * Always case 2: the wrapped function is applied to the current state of whatever
     * `StateSource` later arrives as the receiver.
     */
    constructor(continuation: Continuation<*>?, function: Function1<*, *>) : super(2, continuation as Continuation<Any?>?) {
        this.case = 2
        this.argument = function
    }

    constructor(receiver: Any?, argument: Any?, continuation: Continuation<*>?, case: Byte) : super(2, continuation as Continuation<Any?>?) {
        this.case = case
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * Each call builds a new instance, so one template can be started many times without copies
     * sharing a continuation.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (case.toInt()) {
            0 -> SwitchingSuspendLambda(receiver, argument, completion, 0)
            1 -> SwitchingSuspendLambda(receiver, argument, completion, 1)
            // Case 2 takes its receiver from `value`, so the same function can read state from
            // whichever source invokes it.
            2 -> SwitchingSuspendLambda(completion, argument as Function1<*, *>).also { it.receiver = value }
            // These cases keep the receiver captured at construction and ignore `value`.
            3, 4, 5, 6, 7, 8, 15, 16 -> SwitchingSuspendLambda(receiver, argument, completion, case)
            // These cases bind `value` as the receiver; for the launcher cases that value is the
            // `CoroutineScope` they start children in.
            9, 10, 11, 12, 13, 14, 17, 18 -> SwitchingSuspendLambda(argument, completion, case).also { it.receiver = value }
            else -> SwitchingSuspendLambda(receiver, argument, completion, 19)
        } as Continuation<Unit>
    }

    /**
     * `p2` must be the completion continuation; the copy is started at once with a `Unit` result,
     * which no branch reads.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as SwitchingSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (case.toInt()) {
            0 -> {
                val vm = receiver as LocationSearchViewModel
                // The query is the trimmed `id` of the camera model, so "  abc " and "abc" count
                // as the same query and trigger nothing the second time.
                val inputQuery = (argument as CameraModelDto).id.trim()
                if (inputQuery != vm.searchQuery) {
                    vm.searchQuery = inputQuery
                    // Any search still running for the previous query is cancelled before the
                    // results are cleared and a new one starts.
                    vm.searchJob?.cancel(null)
                    vm.locationsState.value = emptyList()
                    // For an empty query the list stays empty and `searchJob` keeps the cancelled
                    // job instead of being reset to null.
                    if (inputQuery.isNotEmpty()) {
                        vm.searchJob = Launcher.launch(SelrotecHelpers.getViewModelScope(vm), null, null, LocationSearchLambda(vm, inputQuery, null, 0), 3)
                    }
                }
                return Unit
            }

            1 -> {
                val context = receiver as android.content.Context
                return SelrotecHelpers.saveBitmapToGallery(argument as android.graphics.Bitmap, context)
            }

            2 -> {
                val state = (receiver as StateSource).current()
                return (argument as Function1<Any?, Any?>).invoke(state)
            }

            // Same flow as case 0, but the query is a plain string and the state lives in
            // `CameraListViewModel`.
            3 -> {
                val vm = receiver as CameraListViewModel
                val inputQuery = (argument as String).trim()
                if (inputQuery != vm.searchQuery) {
                    vm.searchQuery = inputQuery
                    vm.pendingTask?.cancel(null)
                    vm._cameras.value = emptyList()
                    if (inputQuery.isNotEmpty()) {
                        // The new task replaces `pendingTask`, so the next query change can cancel
                        // it.
                        vm.pendingTask = Launcher.launch(SelrotecHelpers.getViewModelScope(vm), null, null, CameraSearchLambda(vm, inputQuery, null, 6), 3)
                    }
                }
                return Unit
            }

            4 -> {
                val film = argument as FilmRollViewModel
                val thumbPaths = mutableMapOf<String, String>()
                val originalPaths = mutableMapOf<String, String>()
                for (photo in receiver as List<Photo>) {
                    val thumbFile = ImageCache.findCachedFile(film.context, photo.id, ImageSize2.THUMB_200)
                    if (thumbFile != null) {
                        thumbPaths[photo.id] = "file://${thumbFile.absolutePath}"
                    }
                    val originalFile = ImageCache.findCachedFile(film.context, photo.id, ImageSize2.ORIGINAL)
                    if (originalFile != null) {
                        originalPaths[photo.id] = "file://${originalFile.absolutePath}"
                    }
                }
                return Pair(thumbPaths, originalPaths)
            }

            5 -> {
                // Reports failure through the callback as `false` plus the exception message,
                // which may be null.
                val callback = receiver as (Boolean, String?) -> Unit
                callback(false, (argument as Exception).message)
                return Unit
            }

            6 -> {
                val context = receiver as android.content.Context
                val exception = argument as Exception
                // Shows a long toast with the exception message; this branch does nothing else
                // with the exception.
                android.widget.Toast.makeText(context, "上传出错: ${exception.message}（日志已复制到粘贴板）", android.widget.Toast.LENGTH_LONG).show()
                return Unit
            }

            7 -> {
                // Fingerprints a content URI by hashing a prefix of its bytes, returning null
                // whenever the stream cannot be opened, is empty or throws.
                val generator = receiver as ContentProvider2
                val fileUri = argument as android.net.Uri
                return try {
                    Log.d("FingerprintGenerator", "🔐 Calculating SHA1(1MB) for: $fileUri")
                    // Both a null context and a null stream from the resolver lead to the null
                    // return below.
                    val inputStream = generator.context?.contentResolver?.openInputStream(fileUri)
                    if (inputStream == null) {
                        Log.w("FingerprintGenerator", "⚠️ Cannot open input stream for: $fileUri")
                        null
                    } else {
                        inputStream.use { stream ->
                            val digest = java.security.MessageDigest.getInstance("SHA-1")
                            val buffer = ByteArray(1024 * 1024)
                            // Reads repeat until the buffer is full or the stream ends. The digest
                            // covers at most the first 1,048,576 bytes, not the whole file.
                            var bytesRead = 0
                            while (bytesRead < buffer.size) {
                                val count = stream.read(buffer, bytesRead, buffer.size - bytesRead)
                                if (count <= 0) break
                                bytesRead += count
                            }
                            // An empty stream yields null rather than the digest of zero bytes.
                            if (bytesRead <= 0) {
                                Log.w("FingerprintGenerator", "⚠️ No data read from stream")
                                null
                            } else {
                                digest.update(buffer, 0, bytesRead)
                                // The 20 digest bytes are joined with no separator, each rendered
                                // by the shared per-byte transform; only the first 16 characters
                                // are logged.
                                val checksum = digest.digest().joinToString("", transform = SwitchingFunction(4))
                                Log.d("FingerprintGenerator", "✅ SHA1(1MB) calculated: ${checksum.take(16)}...")
                                checksum
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, including a missing permission on the URI, is logged and
                    // turned into a null result.
                    LogHelper.logError("❌ Error calculating SHA1: ", e.message, "FingerprintGenerator", e)
                    null
                }
            }

            8 -> {
                val url = receiver as String
                // The palette is cached per URL under the cache's lock, so a later call with the
                // same URL returns the stored colors even if the bitmap differs.
                val cached = synchronized(PaletteExtractor.cache) { PaletteExtractor.cache[url] } as List<Color>?
                if (cached != null) return cached
                val bitmap = argument as Bitmap
                // Always 6, since 6 already lies within 2 to 8.
                val maxColors = 6.coerceIn(2, 8)
                var samples = PaletteExtractor.samplePixels(bitmap, 72)
                val extracted: List<Color>
                if (samples.isEmpty()) {
                    extracted = PaletteExtractor.fallbackPalette(bitmap, maxColors).map { it.toColor() }
                } else {
                    // Skip near-black, near-white and greyish samples when any others remain
                    val vivid = samples.filter { sample ->
                        val (_, saturation, lightness) = PaletteExtractor.rgbToHsl(sample.r, sample.g, sample.b)
                        // Drops samples with lightness under 0.05 or over 0.97 or saturation under
                        // 0.1, but only when at least one sample survives the filter.
                        !(lightness < 0.05 || lightness > 0.97 || saturation < 0.1)
                    }
                    if (vivid.isNotEmpty()) {
                        samples = vivid
                    }
                    // One cluster per sample up to the limit: 4 samples give 4 clusters, 50
                    // samples give 6.
                    val clusterCount = Math.max(1, Math.min(Math.min(maxColors, samples.size), samples.size))

                    // k-means++ seeding: pick further centers with probability proportional to weighted distance
                    val centers = mutableListOf(samples.random(Random))
                    while (centers.size < clusterCount) {
                        val size = samples.size
                        val weights = DoubleArray(size)
                        var total = 0.0
                        for (i in 0 until size) {
                            val sample = samples[i]
                            var distance = PaletteExtractor.distanceSquared(sample, centers[0])
                            for (j in 1 until centers.size) {
                                distance = Math.min(distance, PaletteExtractor.distanceSquared(sample, centers[j]))
                            }
                            // The 1e-06 floor keeps already-chosen samples at a tiny nonzero
                            // weight, so `total` stays positive whenever sample weights are
                            // positive.
                            val weight = Math.max(distance, 1e-06) * sample.weight
                            total += weight
                            weights[i] = weight
                        }
                        // When every weight is zero, the next center is a uniformly random sample.
                        if (total <= 0.0) {
                            centers.add(samples.random(Random))
                            continue
                        }
                        // Roulette selection: with weights [2, 5, 3] and a threshold of 6.5,
                        // subtracting gives 4.5 and then -0.5, so index 1 is chosen.
                        var threshold = Math.random() * total
                        var chosen = 0
                        while (chosen < size) {
                            threshold -= weights[chosen]
                            if (threshold <= 0.0) break
                            chosen++
                        }
                        // Falls back to index 0 when floating-point rounding leaves the threshold
                        // above zero after the last weight.
                        if (chosen >= size) {
                            chosen = 0
                        }
                        centers.add(samples[chosen])
                    }

                    // Ten rounds of weighted k-means
                    val assignments = IntArray(samples.size)
                    // A fixed ten rounds with no convergence check; each round assigns samples to
                    // the nearest center, then moves every center to the weighted mean of its
                    // samples.
                    for (round in 0 until 10) {
                        for (i in 0 until samples.size) {
                            val sample = samples[i]
                            var best = PaletteExtractor.distanceSquared(sample, centers[0])
                            var bestIndex = 0
                            for (j in 1 until centers.size) {
                                val distance = PaletteExtractor.distanceSquared(sample, centers[j])
                                if (distance < best) {
                                    bestIndex = j
                                    best = distance
                                }
                            }
                            assignments[i] = bestIndex
                        }
                        val sumR = DoubleArray(clusterCount)
                        val sumG = DoubleArray(clusterCount)
                        val sumB = DoubleArray(clusterCount)
                        val sumWeight = DoubleArray(clusterCount)
                        for (i in 0 until samples.size) {
                            val sample = samples[i]
                            val cluster = assignments[i]
                            val weight = sample.weight
                            sumR[cluster] = sample.r * weight + sumR[cluster]
                            sumG[cluster] = sample.g * weight + sumG[cluster]
                            sumB[cluster] = sample.b * weight + sumB[cluster]
                            sumWeight[cluster] += weight
                        }
                        for (j in 0 until clusterCount) {
                            val weight = sumWeight[j]
                            // A cluster whose total weight is at most 0.0001 is reseeded with a
                            // random sample so it can attract points next round. Recomputed
                            // centers carry weight 1.0.
                            centers[j] = if (weight > 0.0001) {
                                WeightedColor(sumR[j] / weight, sumG[j] / weight, sumB[j] / weight, 1.0)
                            } else {
                                samples.random(Random)
                            }
                        }
                    }

                    // Cluster weights come from the assignments of the last round, summed against
                    // each sample's own weight.
                    val clusterWeights = DoubleArray(clusterCount)
                    for (i in 0 until samples.size) {
                        clusterWeights[assignments[i]] += samples[i].weight
                    }
                    val clusters = (0 until clusterCount).map { index ->
                        val cluster = ColorCluster()
                        cluster.color = centers[index]
                        cluster.weight = clusterWeights[index]
                        cluster
                    }
                    // Clusters that ended up nearly empty are dropped before sorting.
                    val weighted = clusters.filter { it.weight > 0.0001 }.map { Pair(it.color, it.weight) }
                    val sorted = weighted.sortedWith(SwitchingComparator(17))

                    // Merge clusters whose colors are very close
                    val merged = ArrayList<Pair<WeightedColor, Double>>()
                    outer@ for (pair in sorted) {
                        for (j in 0 until merged.size) {
                            // Colors closer than 0.09 in Euclidean distance are merged: the entry
                            // already kept keeps its color and gains the later entry's weight, so
                            // sort order decides which color survives.
                            if (Math.sqrt(PaletteExtractor.distanceSquared(pair.first, merged[j].first)) < 0.09) {
                                merged[j] = Pair(merged[j].first, pair.second + merged[j].second)
                                continue@outer
                            }
                        }
                        merged.add(pair)
                    }

                    var palette: List<WeightedColor> = merged.sortedWith(SwitchingComparator(18)).map { it.first }
                    // If every cluster was dropped, the palette comes from `fallbackPalette`
                    // instead.
                    if (palette.isEmpty()) {
                        palette = PaletteExtractor.fallbackPalette(bitmap, maxColors)
                    }
                    if (palette.size > maxColors) {
                        palette = palette.take(maxColors)
                    }
                    // Pad short palettes with a lighter and a darker variant of the first color
                    if (palette.size < 3 && palette.isNotEmpty()) {
                        val base = palette.first()
                        val (hue, saturation, lightness) = PaletteExtractor.rgbToHsl(base.r, base.g, base.b)
                        val extended = palette.toMutableList()
                        val (lighterR, lighterG, lighterB) = PaletteExtractor.hslToRgb(
                            hue,
                            (saturation * 0.8).coerceIn(0.0, 1.0),
                            (lightness * 1.1).coerceIn(0.0, 1.0)
                        )
                        extended.add(WeightedColor(lighterR, lighterG, lighterB, 1.0))
                        val darkerLightness = (lightness * 0.85).coerceIn(0.0, 1.0)
                        val (darkerR, darkerG, darkerB) = PaletteExtractor.hslToRgb(
                            hue,
                            (saturation * 1.05).coerceIn(0.0, 1.0),
                            darkerLightness
                        )
                        extended.add(WeightedColor(darkerR, darkerG, darkerB, 1.0))
                        // The limit works out to max(3, min(6, 3)) = 3. A one-color palette
                        // becomes base, lighter and darker; a two-color palette keeps both and
                        // gains only the lighter variant.
                        palette = extended.take(Math.max(3, Math.min(maxColors, 3)))
                    }
                    extracted = palette.map { it.toColor() }
                }
                // The result is cached even when it came from the fallback path.
                synchronized(PaletteExtractor.cache) { PaletteExtractor.cache[url] = extracted }
                return extracted
            }

            9 -> {
                // Cases 9 and 10 always throw when run.
                throw UnsupportedOperationException("library-internal: InterruptibleKt.runInterruptible")
            }

            10 -> {
                throw UnsupportedOperationException("library-internal: LifecycleCoroutineScopeImpl.register")
            }

            11 -> {
                val activity = argument as NativeBaiduBrowserActivity
                val scope = receiver as CoroutineScope
                // Starts three collectors side by side in the supplied scope, so they live and are
                // cancelled with that scope.
                Launcher.launch(scope, null, null, BaiduBrowserCollector(activity, null, 0), 3)
                Launcher.launch(scope, null, null, BaiduBrowserCollector(activity, null, 1), 3)
                Launcher.launch(scope, null, null, BaiduBrowserCollector(activity, null, 2), 3)
                return Unit
            }

            12 -> {
                val activity = argument as NativeCreateFilmRollConfirmActivity
                val scope = receiver as CoroutineScope
                for (index in 0..5) {
                    // Starts six loaders, indices 0 through 5, each as its own child of the scope.
                    Launcher.launch(scope, null, null, ConfirmActivityLoader(activity, null, index.toByte()), 3)
                }
                return Unit
            }

            13 -> {
                val view = argument as LocationPickerView
                val scope = receiver as CoroutineScope
                // Only variants 1 and 2 of the refresh lambda are started here.
                Launcher.launch(scope, null, null, ActivityRefreshLambda(view, null, 1), 3)
                Launcher.launch(scope, null, null, ActivityRefreshLambda(view, null, 2), 3)
                return Unit
            }

            14 -> {
                val activity = argument as NativePaywallActivity
                val scope = receiver as CoroutineScope
                for (index in 0..2) {
                    // Starts three collectors, indices 0 through 2.
                    Launcher.launch(scope, null, null, PaywallCollectLambda(activity, null, index.toByte()), 3)
                }
                return Unit
            }

            15 -> {
                val activity = receiver as NativePendingOrderDetailActivity
                // Same gallery save as case 1, with the activity serving as the context.
                return SelrotecHelpers.saveBitmapToGallery(argument as android.graphics.Bitmap, activity)
            }

            16 -> {
                val activity = receiver as NativeSettingsActivity
                val progress = argument as CopyProgress
                // Stores the number of items still to copy before refreshing, so the refresh sees
                // the new count.
                activity.pendingCopyCount = progress.totalNeeded
                activity.refreshMigrationStatus()
                return Unit
            }

            17 -> {
                val scope = receiver as CoroutineScope
                val activity = argument as NativeWebDAVBrowserActivity
                // Starts a single sync worker in the scope and returns at once.
                Launcher.launch(scope, null, null, WebDavBrowserSyncWorker(activity, null, 0), 3)
                return Unit
            }

            18 -> {
                val scope = receiver as CoroutineScope
                val activity = argument as NativeWebDAVConfigActivity
                // Starts config collectors 0 and 1 in the scope.
                Launcher.launch(scope, null, null, WebDavConfigCollector(activity, 0), 3)
                Launcher.launch(scope, null, null, WebDavConfigCollector(activity, 1), 3)
                return Unit
            }

            else -> {
                // Builds a request body of known length for an upload task, or returns null when
                // the source is missing, empty or unreadable.
                val task = receiver as PhotoUploadTask
                val repository = argument as SyncRepository
                return try {
                    if (task.sourceType == "content_uri" || task.sourcePath.startsWith("content://")) {
                        val uri = android.net.Uri.parse(task.sourcePath)
                        // A positive size stored on the task is trusted; otherwise it is resolved
                        // from the content resolver, and a size of 0 or less yields null.
                        val size = if (task.fileSize > 0L) task.fileSize else ContentLengthResolver.resolve(repository.context.contentResolver, uri)
                        if (size > 0L) {
                            SizedRequestBody(size, ActivityNavigator2(repository, uri, 27))
                        } else null
                    } else if (task.sourcePath.startsWith("file://")) {
                        val filePath = android.net.Uri.parse(task.sourcePath).path ?: return null
                        val file = java.io.File(filePath)
                        // Directories and missing files yield null rather than an empty body.
                        if (!file.isFile || !file.exists()) return null
                        val size = if (task.fileSize > 0L) task.fileSize else file.length()
                        if (size > 0L) {
                            SizedRequestBody(size, FileSourceProvider(file, 2))
                        } else null
                    } else {
                        // Any other source path is treated as a plain filesystem path.
                        val file = java.io.File(task.sourcePath)
                        if (!file.isFile || !file.exists()) return null
                        val size = if (task.fileSize > 0L) task.fileSize else file.length()
                        if (size > 0L) {
                            SizedRequestBody(size, FileSourceProvider(file, 3))
                        } else null
                    }
                } catch (_: Exception) {
                    // Any exception raised while building the body is reported only as a null
                    // result.
                    null
                }
            }
        }
    }
}
