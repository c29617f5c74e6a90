/*
 * Splits half-frame scans into two frame photos, one step per method, each feeding the next.
 * chooseSource gives a source string and cacheSource turns it into a file in a PreparedSource.
 * decodeRotated gives an upright bitmap, findSplitPoint finds its gap, and balanceSplits evens the
 * gaps across a roll. splitPhoto then writes both halves and their thumbnails, and deleteFiles
 * removes listed files. Only copies that cacheSource writes into HalfFrameSplitCache carry a
 * cleanup path; a local path or a netdisk download comes back with null there.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.selrotec.data.model.HalfSplitCloudProbe
import com.selrotec.data.model.Photo
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.UUID
import kotlin.math.abs

/**
 * Cuts a half-frame scan into its two frames: finds each photo's source, caches it as a file,
 * finds the unexposed gap between the frames and writes both halves with their thumbnails.
 * [HalfFrameSplitJob] drives it over a roll.
 */
class PhotoSplitter(
    val context: Context,
    val gson: Gson,
    val client: OkHttpClient,
    val netdiskService: BaiduNetdiskService,
) {
    /** Where the full image of [photo] is read from: a local path, a content or http url, or `baidu:<fsid>`. */
    fun chooseSource(photo: Photo): String? {
        val url = photo.url.trim()
        when {
            url.startsWith("content://") || url.startsWith("http://") || url.startsWith("https://") -> return url
            url.startsWith("file://") -> Uri.parse(url).path?.takeIf { File(it).isFile }?.let { return it }
            url.isNotEmpty() && File(url).isFile -> return url
        }
        // Last resort: a netdisk file id parsed from the asset identifier, written with the baidu:
        // prefix that cacheSource looks for.
        parseBaiduFsidFromAssetIdentifier(photo.assetIdentifier)?.let { return "baidu:$it" }
        // Null means the photo has no source this splitter can read.
        return null
    }

    /** Makes [source] a readable file; copies that only serve the split are named for cleanup. */
    suspend fun cacheSource(photo: Photo, source: String): PreparedSource = withContext(Dispatchers.IO) {
        // An absolute path is used where it is, with no cleanup path, so that file is not one the
        // split's copies put up for deletion.
        if (source.startsWith("/")) return@withContext PreparedSource(photo, File(source), null)
        val cacheDir = File(context.cacheDir, "HalfFrameSplitCache").apply { mkdirs() }
        // A random UUID in the name keeps two caches of the same photo from writing to one file.
        val target = File(cacheDir, "${photo.id}-${UUID.randomUUID()}.img")
        when {
            // openInputStream returning null becomes an exception that names the photo id.
            source.startsWith("content://") ->
                context.contentResolver.openInputStream(Uri.parse(source))?.use { input ->
                    target.outputStream().use { input.copyTo(it) }
                } ?: throw CrossPlatformException("无法读取照片：${photo.id}")
            source.startsWith("baidu:") -> {
                // toLong throws if the text after the prefix is not a number.
                val fsid = source.removePrefix("baidu:").toLong()
                // Extension taken from the file name, or jpg when the name has no dot: IMG_1.tif
                // gives tif.
                val ext = photo.fileName.substringAfterLast('.', "jpg")
                // The download is used as it is, with no cleanup path; target is never written in
                // this branch.
                val file = netdiskService.downloadSourceFileToInternalStorage(context, fsid, ext) {}
                    ?: throw CrossPlatformException("网盘原图下载失败：${photo.id}")
                return@withContext PreparedSource(photo, file, null)
            }
            else -> client.newCall(Request.Builder().url(source).build()).execute().use { response ->
                val body = response.body
                // A response that is not successful, or that has no body, aborts the split; use
                // closes the response in every case.
                if (!response.isSuccessful || body == null) {
                    throw CrossPlatformException("照片下载失败：${photo.id}")
                }
                // The body is streamed to disk instead of being held in memory.
                target.outputStream().use { body.byteStream().copyTo(it) }
            }
        }
        // Content and http copies pass their own path along, so they can be removed after the
        // split.
        PreparedSource(photo, target, target.absolutePath)
    }

    /** Gaps far from the roll's usual split point, or not found, move to the median point. */
    fun balanceSplits(gaps: List<GapInfo>): List<GapInfo> {
        // Only gaps of positive width count, since findSplitPoint's fallback for a missing strip
        // has width 0.
        val found = gaps.filter { it.width > 0 }
        // With no gap found there is no median to balance against, so the list comes back
        // unchanged.
        if (found.isEmpty()) return gaps
        val centers = found.map { it.centerRatio }.sorted()
        // Upper median: for the sorted centres 0.48, 0.49, 0.50, 0.52, index 2 picks 0.50.
        val medianCenter = centers[centers.size / 2]
        // Widths as fractions of their image's width, so scans of different sizes compare; maxOf
        // avoids dividing by zero.
        val widthRatios = found.map { it.width.toDouble() / maxOf(1, it.imageWidth) }.sorted()
        val medianWidth = widthRatios[widthRatios.size / 2]
        return gaps.map { gap ->
            if (gap.width > 0 && abs(gap.centerRatio - medianCenter) <= BALANCE_TOLERANCE) {
                // A found gap within 0.05 of the median centre is kept as detected.
                gap
            } else {
                // Other gaps are rebuilt from the medians at this image's width: w=4000, median
                // width 0.02 and centre 0.5 give width 80, left 1960, right 2040.
                val w = gap.imageWidth
                val width = (medianWidth * w).toInt()
                val left = (medianCenter * w - width / 2.0).toInt().coerceIn(0, w)
                // The right edge is capped at w, and the centre ratio becomes the median itself.
                GapInfo(left, minOf(w, left + width), width, medianCenter, w)
            }
        }
    }

    /**
     * Writes the left and right frames of [bitmap] and their thumbnails to [outDir]. Returns the two
     * new photos, their ids and every file written.
     */
    fun splitPhoto(
        bitmap: Bitmap,
        photo: Photo,
        gap: GapInfo,
        ratios: GapRatios,
        outDir: File,
        index: Int,
    ): Triple<List<Photo>, List<String>, List<String>> {
        val w = bitmap.width
        // Cuts come from the ratios, so they scale to this bitmap: w=3000, centre 0.5 and width
        // 0.02 give leftEnd 1470 and rightStart 1530.
        val center = ratios.centerRatio * w
        val half = ratios.widthRatio * w / 2.0
        // The clamps keep each half at least one column wide and drop the gap columns between
        // leftEnd and rightStart; the bitmap must be at least 2 pixels wide for the ranges to be
        // valid.
        val leftEnd = (center - half).toInt().coerceIn(1, w - 1)
        val rightStart = (center + half).toInt().coerceIn(leftEnd, w - 1)
        val photos = mutableListOf<Photo>()
        val ids = mutableListOf<String>()
        val paths = mutableListOf<String>()
        // The extension is dropped, or the photo id is used when the name is blank; the halves
        // become <base>_1.jpg and <base>_2.jpg.
        val baseName = photo.fileName.substringBeforeLast('.').ifBlank { photo.id }
        // The left half spans columns 0 until leftEnd, the right half rightStart until w.
        val halves = listOf(Triple("L", 0, leftEnd), Triple("R", rightStart, w))
        for ((n, side) in halves.withIndex()) {
            val (tag, from, to) = side
            val uuid = UUID.randomUUID().toString()
            val part = Bitmap.createBitmap(bitmap, from, 0, to - from, bitmap.height)
            val out = File(outDir, "split_${index}_${tag}_$uuid.jpg")
            val thumb = File(outDir, "split_${index}_${tag}_${uuid}_thumb.jpg")
            try {
                // The frame is written at JPEG quality 95 and its thumbnail at 85.
                out.outputStream().use { part.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                paths.add(out.absolutePath)
                // The longest side is scaled to at most 400 and never enlarged: a 1500x2000 half
                // gives scale 0.2 and a 300x400 thumbnail.
                val scale = minOf(1f, THUMB_EDGE.toFloat() / maxOf(part.width, part.height))
                val small = Bitmap.createScaledBitmap(part, maxOf(1, (part.width * scale).toInt()), maxOf(1, (part.height * scale).toInt()), true)
                thumb.outputStream().use { small.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                if (small !== part) small.recycle()
                paths.add(thumb.absolutePath)
            } finally {
                // The half is recycled even when a write throws, unless createBitmap handed back
                // the source bitmap itself.
                if (part !== bitmap) part.recycle()
            }
            // The probe keeps the source's url, asset identifier and thumbnail beside the new
            // file, packed as Base64 JSON into the new asset identifier.
            val probe = HalfSplitCloudProbe(photo.url, photo.assetIdentifier, photo.thumbnail, out.absolutePath)
            val payload = Base64.encodeToString(gson.toJson(probe).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            // The id joins the source id, the side and the same uuid used in the file names.
            val id = "split-${photo.id}-$tag-$uuid"
            ids.add(id)
            // Each half is a copy of the source photo set up as a local file: rotation 0, no image
            // version, no cloud keys, and the size of the written JPEG.
            photos.add(
                photo.copy(
                    id = id,
                    url = out.absolutePath,
                    fileName = "${baseName}_${n + 1}.jpg",
                    thumbnail = thumb.absolutePath,
                    assetIdentifier = "halfsplit:$payload",
                    importSource = "local",
                    rotation = 0,
                    imageVersion = null,
                    cloudStatus = "none",
                    cloudKey = null,
                    thumbCloudKey = null,
                    fileSize = out.length(),
                )
            )
        }
        // Photos and ids in L then R order; the paths list each frame followed by its thumbnail.
        return Triple(photos, ids, paths)
    }

    fun deleteFiles(paths: List<String>) = Companion.deleteFiles(paths)

    companion object {
        private const val BALANCE_TOLERANCE = 0.05
        private const val THUMB_EDGE = 400
        private const val MAX_DECODE_EDGE = 8000

        fun deleteFiles(paths: List<String>) {
            // Missing files are skipped and delete errors are swallowed, so one bad path does not
            // stop the rest.
            for (path in paths) runCatching { File(path).takeIf { it.exists() }?.delete() }
        }

        /** Decodes [file] upright: its EXIF orientation first, then the photo's own [rotation]. */
        fun decodeRotated(splitter: PhotoSplitter, file: File, rotation: Int): Bitmap? {
            // A bounds-only decode reads the size without allocating pixels; a file that is not an
            // image gives no positive size and null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // The sample size doubles until the longest side fits 8000: a 20000-pixel side gives
            // sample 4, or 5000.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_EDGE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return null
            // Unreadable EXIF counts as no rotation.
            val exif = runCatching { ExifOrientationReader(file).rotationDegrees() }.getOrDefault(0)
            // The sum is brought into 0..359 even when negative: EXIF 270 plus rotation 180 gives
            // 90.
            val degrees = ((exif + rotation) % 360 + 360) % 360
            if (degrees == 0) return bitmap
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
            // The unrotated bitmap is freed once a new one exists.
            if (rotated !== bitmap) bitmap.recycle()
            return rotated
        }

        /**
         * Finds the strip between two frames in the middle of the image: the columns whose brightness
         * stands furthest from the image's typical column. Without a clear strip, a zero-width gap
         * at the centre.
         */
        fun findSplitPoint(photoId: String, bitmap: Bitmap): GapInfo {
            val w = bitmap.width
            val h = bitmap.height
            // About 200 rows are sampled whatever the height: h=3000 reads every 15th row.
            val rowStep = maxOf(1, h / 200)
            val columns = DoubleArray(w)
            val row = IntArray(w)
            var rows = 0
            for (y in 0 until h step rowStep) {
                bitmap.getPixels(row, 0, w, 0, y, w, 1)
                for (x in 0 until w) {
                    val c = row[x]
                    // Brightness uses BT.601 luma weights on the ARGB pixel's red, green and blue
                    // bytes.
                    columns[x] += 0.299 * ((c shr 16) and 0xFF) + 0.587 * ((c shr 8) and 0xFF) + 0.114 * (c and 0xFF)
                }
                rows++
            }
            // Sums become mean brightness per column.
            for (x in 0 until w) columns[x] /= maxOf(1, rows).toDouble()
            // The typical column is the median brightness, the upper one for even widths.
            val typical = columns.sorted()[w / 2]
            // Only the middle band is searched: w=1000 scans columns 350 to 649.
            val from = (w * 0.35).toInt()
            val to = maxOf(from + 1, (w * 0.65).toInt())
            var peak = from
            for (x in from until minOf(to, w)) {
                // The strict comparison keeps the leftmost column on ties.
                if (abs(columns[x] - typical) > abs(columns[peak] - typical)) peak = x
            }
            val peakDeviation = abs(columns[peak] - typical)
            // A peak less than 24 levels from typical is not a clear strip; the zero-width
            // fallback is one that balanceSplits rebuilds from the roll's medians.
            if (peakDeviation < MIN_GAP_CONTRAST) return GapInfo(w / 2, w / 2, 0, 0.5, w)
            // The strip reaches as far as the columns look like it, never into a frame that merely differs from the typical one.
            var left = peak
            // Neighbours join while within half the peak's deviation of its brightness: a peak 40
            // darker than typical takes columns within 20 of it. The centre ratio is the strip's
            // midpoint over w.
            var right = peak
            while (left > 0 && abs(columns[left - 1] - columns[peak]) <= peakDeviation / 2) left--
            while (right < w - 1 && abs(columns[right + 1] - columns[peak]) <= peakDeviation / 2) right++
            return GapInfo(left, right, right - left + 1, (left + right + 1) / 2.0 / w, w)
        }

        // Minimum brightness difference, in 0..255 luma levels, for a strip to count as found.
        private const val MIN_GAP_CONTRAST = 24.0
    }
}
