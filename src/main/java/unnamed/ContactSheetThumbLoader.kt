/*
 * Builds fixed-size contact-sheet thumbnails for a Photo by trying a list of possible image
 * sources in order until one decodes. buildContactSheetThumb collects and orders the candidate
 * strings, resolves each one, and decodes it through loadBitmap. loadBitmap tries a direct
 * BitmapFactory decode with a power-of-two sample size first and otherwise falls back to Coil via
 * loadScaledBitmap. The decoded bitmap is rotated by rotateBitmap, then trimmed and center-cropped
 * onto a black canvas by fitToCanvas. Both rotateBitmap and fitToCanvas recycle the bitmap they
 * are given, so each intermediate bitmap must be used only once, in that order.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import coil.size.Size
import com.selrotec.data.model.Photo
import com.selrotec.data.model.halfSplitPreferredGridThumbnailPath
import com.selrotec.data.model.isHalfSplitPhoto
import com.selrotec.data.model.isWebDAVNetdiskPhoto
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import com.selrotec.data.model.parseHalfSplitOriginalAssetIdentifier
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/**
 * Holds no state of its own, so every call works only on its arguments, the app's files directory
 * and the passed ImageLoader.
 */
object ContactSheetThumbLoader {
    /**
     * Decodes resolvedUrl to roughly the target size, or returns null. It tries a direct decode
     * for content URIs and readable local files first, then Coil with inexact precision, then Coil
     * with exact precision. An openInputStream failure propagates as FileNotFoundException, which
     * buildContactSheetThumb catches before moving on to its next candidate.
     */
    @Throws(FileNotFoundException::class)
    suspend fun loadBitmap(
        context: Context,
        imageLoader: ImageLoader,
        resolvedUrl: String,
        targetWidthPx: Int,
        targetHeightPx: Int,
        at: String
    ): Bitmap? {
        // Bounds the longer target side, e.g. a 300x200 target gives 300 and a 20x10 target gives
        // 64.
        val maxDimen = targetWidthPx
            .coerceAtLeast(targetHeightPx)
            .coerceIn(64, 8192)
        // Content URIs are decoded in two passes: a bounds-only probe to learn the size, then a
        // real decode with a sample size.
        if (resolvedUrl.startsWith("content://")) {
            val u = Uri.parse(resolvedUrl)
            val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val contentStream = context.contentResolver.openInputStream(u)
            // With inJustDecodeBounds set, decodeStream fills outWidth/outHeight and returns no
            // bitmap; a non-positive size means the stream could not be read as an image.
            val probed = contentStream?.use {
                BitmapFactory.decodeStream(it, null, bounds)
                val width = bounds.outWidth
                val height = bounds.outHeight
                if (width > 0 && height > 0) {
                    Pair(width, height)
                } else {
                    null
                }
            } ?: run {
                // Runs only when openInputStream returned null; it tries the URI's path as a plain
                // file with the same bounds options.
                BitmapFactory.decodeFile(u.path, bounds)
                val width = bounds.outWidth
                val height = bounds.outHeight
                if (width > 0 && height > 0) {
                    Pair(width, height)
                } else {
                    null
                }
            }
            if (probed != null) {
                val (w, h) = probed
                var sample2 = 1
                // Doubles the sample size until both sides fit within maxDimen, e.g. 4000x3000
                // with maxDimen 1000 stops at 4, which gives about 1000x750.
                while (w / sample2 > maxDimen || h / sample2 > maxDimen) sample2 *= 2
                // The probe consumed the first stream, so the real decode needs a freshly opened
                // one.
                val openInputStream = context.contentResolver.openInputStream(u)
                val loaded = openInputStream?.use {
                    val opts = android.graphics.BitmapFactory.Options().apply { inSampleSize = sample2 }
                    BitmapFactory.decodeStream(it, null, opts)
                }
                if (loaded != null) {
                    return loaded
                }
            }
        } else {
            // Maps file: URLs and absolute paths to a filesystem path, and uses the raw string for
            // strings that ImageRequestHelper reports as imported-photo paths or cloud thumbnail
            // URIs; any other string gets no path and goes straight to Coil.
            val filePath = when {
                resolvedUrl.startsWith("file:") -> Uri.parse(resolvedUrl).path
                resolvedUrl.startsWith("/") -> resolvedUrl
                ImageRequestHelper.isImportedPhotoPath(resolvedUrl) ||
                        ImageRequestHelper.isCloudThumbnailUri(resolvedUrl) ->
                    if (resolvedUrl.startsWith("file:")) Uri.parse(resolvedUrl).path else resolvedUrl
                else -> null
            }
            // Only existing regular files are decoded directly, so directories and missing paths
            // drop through to the Coil fallback.
            val file = filePath?.let { File(it) }?.takeIf { it.isFile }
            if (file != null) {
                val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                val w = bounds.outWidth
                val h = bounds.outHeight
                val probed = if (w > 0 && h > 0) Pair(w, h) else null
                if (probed != null) {
                    val (w, h) = probed
                    var sample2 = 1
                    // Same power-of-two sampling as the content branch, so both direct paths
                    // return images whose longer side is at most about maxDimen.
                    while (w / sample2 > maxDimen || h / sample2 > maxDimen) sample2 *= 2
                    val opts = android.graphics.BitmapFactory.Options().apply { inSampleSize = sample2 }
                    val loaded = BitmapFactory.decodeFile(file.absolutePath, opts)
                    if (loaded != null) {
                        return loaded
                    }
                }
            }
        }
        // Coil is asked for at least 360x240, e.g. a 200x150 target requests 360x240, which gives
        // fitToCanvas enough pixels to crop from.
        val fallbackWidth = maxOf(360, targetWidthPx.coerceAtLeast(1))
        val fallbackHeight = maxOf(240, targetHeightPx.coerceAtLeast(1))
        var loaded = loadScaledBitmap(
            context = context,
            source = resolvedUrl,
            width = fallbackWidth,
            height = fallbackHeight,
            keyPrefix = at,
            imageLoader = imageLoader,
            precision = Precision.INEXACT
        )
        // Retries with exact precision after an inexact load returns null; this uses a different
        // cache key because the precision is part of the key.
        if (loaded == null) {
            loaded = loadScaledBitmap(
                context = context,
                source = resolvedUrl,
                width = fallbackWidth,
                height = fallbackHeight,
                keyPrefix = at,
                imageLoader = imageLoader,
                precision = Precision.EXACT
            )
        }
        return loaded
    }

    /**
     * Turns the photo's on-screen size into a thumbnail pixel size and delegates to
     * buildContactSheetThumb. The zoom is clamped to 0.5–4 and the longer side is capped at
     * maxThumbSizePx (itself clamped to 64–8192) without upscaling.
     */
    suspend fun loadContactSheetThumb(
        context: Context,
        imageLoader: ImageLoader,
        photo: Photo,
        srcW: Float,
        srcH: Float,
        displayZoom: Float,
        maxThumbSizePx: Int,
        fitBackground: Boolean,
        heroTransition: Boolean,
        resolvedUrlOverrides: Map<String, String>
    ): Bitmap? {
        val zoom = displayZoom.coerceIn(0.5f, 4f)
        val maxPx = maxThumbSizePx.coerceIn(64, 8192)
        val targetScale = (srcW * zoom).coerceAtLeast(1f)
        val targetHeight = (srcH * zoom).coerceAtLeast(1f)
        // Example: srcW 1000, srcH 500, zoom 2 and maxPx 1024 give 2000x1000 and a factor of
        // 0.512, so the target becomes 1024x512; when the size already fits, the factor stays 1.
        val scaleFactor = minOf(1f, maxPx.toFloat() / maxOf(targetScale, targetHeight))
        return buildContactSheetThumb(
            context = context,
            imageLoader = imageLoader,
            photo = photo,
            targetWidthPx = (targetScale * scaleFactor).roundToInt().coerceAtLeast(1),
            targetHeightPx = (targetHeight * scaleFactor).roundToInt().coerceAtLeast(1),
            photoWidth = srcW,
            photoHeight = srcH,
            fitBackground = fitBackground,
            heroTransition = heroTransition,
            resolvedUrlOverrides = resolvedUrlOverrides
        )
    }

    /**
     * Collects candidate source strings in priority order, then returns the first one that
     * resolves, decodes and fits, or null when all fail. heroTransition is not read here. The
     * result always has exactly targetWidthPx x targetHeightPx pixels.
     */
    suspend fun buildContactSheetThumb(
        context: Context,
        imageLoader: ImageLoader,
        photo: Photo,
        targetWidthPx: Int,
        targetHeightPx: Int,
        photoWidth: Float,
        photoHeight: Float,
        fitBackground: Boolean,
        heroTransition: Boolean,
        resolvedUrlOverrides: Map<String, String>
    ): Bitmap? {
        val v = photo.imageVersion
        // A photo with a positive imageVersion counts as versioned, so its thumbnail and url are
        // added unfiltered; otherwise they go through addFilteredUrl, which drops placeholders and
        // full-size originals.
        val versioned = (v ?: 0) > 0
        val candidates = LinkedHashSet<String>()
        // Half-split photos try the preferred grid thumbnail first, then thumbnail and url, then
        // the original asset identifier parsed from assetIdentifier.
        if (photo.isHalfSplitPhoto()) {
            val gridPick = photo.halfSplitPreferredGridThumbnailPath()
            if (gridPick != null) {
                addUrlCandidate(candidates, gridPick)
            }
            if (versioned) {
                addUrlCandidate(candidates, photo.thumbnail)
                addUrlCandidate(candidates, photo.url)
            } else {
                addFilteredUrl(trusted = versioned, candidates = candidates, value = photo.thumbnail)
                addFilteredUrl(trusted = versioned, candidates = candidates, value = photo.url)
            }
            val orig = parseHalfSplitOriginalAssetIdentifier(photo.assetIdentifier ?: "")
            if (orig != null) {
                if (versioned) {
                    addUrlCandidate(candidates, orig)
                } else {
                    addFilteredUrl(trusted = versioned, candidates = candidates, value = orig)
                }
            }
        } else {
            // For other photos, the order is local Baidu and WebDAV thumbnail files, then
            // thumbnail and url, then a MediaStore URI derived from assetIdentifier.
            val webdavCandidates = mutableListOf<String>()
            val baiduFsid = parseBaiduFsidFromAssetIdentifier(photo.assetIdentifier)
            if (baiduFsid != null) {
                // A cached Baidu thumbnail in filesDir is used only when it exists and is
                // non-empty.
                val locThumbFile = File(context.filesDir, "baidu_${baiduFsid}_thumb.jpg")
                val base =
                    if (locThumbFile.isFile && locThumbFile.length() > 0L) Uri.fromFile(locThumbFile).toString() else null
                if (base != null) {
                    webdavCandidates.add(base)
                }
            }
            if (photo.isWebDAVNetdiskPhoto()) {
                // Negative hash codes become e.g. "n12345" rather than "-12345" in the file name;
                // the id-and-name file is tried before the id-only file.
                val name = photo.fileName.hashCode().toString().replace("-", "n")
                val primary = File(context.filesDir, "webdav_${photo.id}_${name}_thumb.jpg")
                val fallback = File(context.filesDir, "webdav_${photo.id}_thumb.jpg")
                for (f in listOf(primary, fallback)) {
                    if (f.isFile && f.length() > 0L) {
                        webdavCandidates.add(Uri.fromFile(f).toString())
                    }
                }
            }
            for (u in webdavCandidates) {
                addUrlCandidate(candidates, u)
            }
            if (versioned) {
                addUrlCandidate(candidates, photo.thumbnail)
                addUrlCandidate(candidates, photo.url)
            } else {
                addFilteredUrl(trusted = versioned, candidates = candidates, value = photo.thumbnail)
                addFilteredUrl(trusted = versioned, candidates = candidates, value = photo.url)
            }
            val raw = photo.assetIdentifier?.trim().orEmpty()
            if (raw.isNotEmpty()) {
                when {
                    raw.startsWith("content://") -> {
                        addUrlCandidate(candidates, raw)
                    }
                    // "copy:" identifiers carry either a full content URI or a numeric MediaStore
                    // id.
                    raw.startsWith("copy:") -> {
                        val rest = raw.removePrefix("copy:")
                        val full: String? = if (rest.startsWith("content://")) {
                            rest
                        } else {
                            val host = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            rest.toLongOrNull()?.let { id -> ContentUris.withAppendedId(host, id).toString() }
                        }
                        if (full != null) {
                            addUrlCandidate(candidates, full)
                        }
                    }
                    // Identifiers with any other scheme produce no candidate.
                    raw.contains(":") -> Unit
                    else -> {
                        val uri = raw.toLongOrNull()?.let { id ->
                            ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                id
                            ).toString()
                        }
                        if (uri != null) {
                            addUrlCandidate(candidates, uri)
                        }
                    }
                }
            }
        }
        // A non-empty cached DETAIL_2048 file is tried after all the photo's own sources.
        val cachedFile = ImageCache.findCachedFile(context, photo.id, ImageSize.DETAIL_2048)
        val cacheKeyResolved = if (cachedFile != null && cachedFile.isFile && cachedFile.length() > 0L) {
            "file://" + cachedFile.absolutePath
        } else {
            null
        }
        // The cached file and any override for this photo id go last; distinct removes any that
        // already appear earlier in the set.
        val orderedCandidates = (candidates.toList() + listOfNotNull(cacheKeyResolved, resolvedUrlOverrides[photo.id]))
            .distinct()
        // This key becomes the Coil cache-key prefix in loadScaledBitmap, so changing the version,
        // rotation, fit mode or size never reuses a stale cached bitmap.
        val thumbCache = "contact_sheet:${photo.id}:iv$v:r${photo.rotation}:f${if (fitBackground) 1 else 0}:${targetWidthPx}x${targetHeightPx}:rotAlignHero"
        for (raw in orderedCandidates) {
            // A failing candidate is skipped and the next one is tried
            try {
                val trimmed = raw.trim()
                val resolved = when {
                    trimmed.isEmpty() -> null
                    // Literal "null" strings and unresolved "halfsplit:" identifiers cannot be
                    // decoded, so they are skipped.
                    trimmed == "null" || trimmed.startsWith("halfsplit:") -> null
                    // "baidu:" and "webdav:" strings bypass UrlResolver; any other string falls
                    // back to itself when resolveUrlWithProcess returns null.
                    trimmed.startsWith("baidu:") || trimmed.startsWith("webdav:") -> trimmed
                    else -> UrlResolver.resolveUrlWithProcess(trimmed, null) ?: trimmed
                } ?: continue
                val loaded = loadBitmap(context, imageLoader, resolved, targetWidthPx, targetHeightPx, thumbCache)
                    ?: continue
                val withAsset = if (photo.rotation != 0) {
                    // rotateBitmap recycles loaded on success; on failure it returns null and
                    // loaded stays valid, so it is reused.
                    rotateBitmap(loaded, photo.rotation.toFloat()) ?: loaded
                } else {
                    loaded
                }
                // Turn the bitmap so its orientation matches the photo's aspect
                val deg: Float = if (!fitBackground) 0f else if (!(photoWidth <= 0f || photoHeight <= 0f)) {
                    val bitmapWidth = withAsset.width.toFloat()
                    val bitmapHeight = withAsset.height.toFloat()
                    if (!(bitmapWidth <= 0f || bitmapHeight <= 0f)) {
                        val sm = minOf(bitmapWidth, bitmapHeight)
                        val lg = maxOf(bitmapWidth, bitmapHeight)
                        // Tiny bitmaps (shorter side under 32) and extreme strips (more than 24:1)
                        // are never turned, because their orientation is unreliable.
                        if (sm < 32f || lg > sm * 24f) {
                            0f
                        } else {
                            val photoLandscape = photoWidth >= photoHeight
                            when {
                                // Example: a landscape photo of 4000x3000 that decoded to a
                                // 300x400 bitmap is turned by 90 degrees; a portrait photo with a
                                // wider bitmap is turned by -90.
                                photoLandscape && bitmapHeight > bitmapWidth -> 90f
                                !photoLandscape && bitmapWidth > bitmapHeight -> -90f
                                else -> 0f
                            }
                        }
                    } else {
                        0f
                    }
                } else {
                    0f
                }
                // A zero angle returns withAsset unchanged.
                val oriented = rotateBitmap(withAsset, deg) ?: withAsset
                // fitToCanvas recycles oriented, so it must not be touched after this call.
                val fitted = fitToCanvas(targetWidthPx, targetHeightPx, oriented)
                val ow = loaded.width
                val oh = loaded.height
                val fw = fitted.width
                val fh = fitted.height
                Log.d(
                    "ContactSheetThumb",
                    "photo=${photo.id} resolved=${resolved} decoded=${ow}x${oh} normalized=${fw}x${fh} rotation=${photo.rotation}"
                )
                logThumbnailBounds(photo.id, fitted, targetWidthPx, targetHeightPx)
                return fitted
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the generic catch below does not swallow
                // coroutine cancellation.
                throw e
            } catch (e: Exception) {
            }
        }
        return null
    }

    // True when every pixel of the column is transparent or opaque near-black
    @JvmStatic
    fun isColumnBlank(height: Int, x: Int, bitmap: Bitmap): Boolean {
        // getPixels with stride 1 and width 1 fills the array with one pixel per row of column x.
        val column = IntArray(height)
        bitmap.getPixels(column, 0, 1, x, 0, 1, height)
        for (index in 0 until height) {
            val pixel = column[index]
            // A pixel is blank when its alpha is at most 8, or when its alpha is at least 248 and
            // each color channel is at most 8; e.g. 0xFF050505 is blank but 0x80000000 is not.
            val alpha = pixel ushr 24
            if (alpha > 8 && (alpha < 248 || ((pixel ushr 16) and 0xff) > 8 ||
                        ((pixel ushr 8) and 0xff) > 8 || (pixel and 0xff) > 8)
            ) {
                return false
            }
        }
        return true
    }

    // True when every pixel of the row is transparent or opaque near-black
    @JvmStatic
    fun isRowBlank(width: Int, y: Int, bitmap: Bitmap): Boolean {
        val row = IntArray(width)
        // Reads the single row y, so width must equal the bitmap width for the read to stay in
        // bounds.
        bitmap.getPixels(row, 0, width, 0, y, width, 1)
        for (index in 0 until width) {
            val pixel = row[index]
            val alpha = pixel ushr 24
            if (alpha > 8 && (alpha < 248 || ((pixel ushr 16) and 0xff) > 8 ||
                        ((pixel ushr 8) and 0xff) > 8 || (pixel and 0xff) > 8)
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Loads source through Coil, scaled to fit width x height, and returns a new ARGB_8888 copy or
     * null. Hardware bitmaps are disabled so the result can be copied and read with getPixels; the
     * caller may recycle the copy without affecting Coil's cached bitmap.
     */
    @JvmStatic
    suspend fun loadScaledBitmap(
        context: Context,
        source: String,
        width: Int,
        height: Int,
        keyPrefix: String,
        imageLoader: ImageLoader,
        precision: Precision
    ): Bitmap? {
        val builder = ImageRequest.Builder(context)
            .data(source)
            .size(Size(width, height))
            .precision(precision)
            .scale(Scale.FIT)
            .allowHardware(false)
        // file: sources use BitmapFactoryDecoder; cloud thumbnail URIs also use it unless
        // isMediaTekDevice is true. The ImageRequestHelper wrappers then receive the builder
        // together with the source.
        val sourceBuilder = ImageRequestHelper.useBitmapDecoderForLocal(
            if (source.startsWith("file:")) builder.decoderFactory(BitmapFactoryDecoder.Factory()) else builder,
            source
        )
        // Example key: "<prefix>_load_360x240_INEXACT", so inexact and exact loads are cached
        // separately.
        val cacheKey = keyPrefix + "_load_" + width + "x" + height + "_" + precision
        val request = ImageRequestHelper.useBitmapDecoderForRemote(
            if (ImageRequestHelper.isCloudThumbnailUri(source) && !ImageRequestHelper.isMediaTekDevice()) {
                sourceBuilder.decoderFactory(BitmapFactoryDecoder.Factory())
            } else {
                sourceBuilder
            },
            source
        )
            .memoryCacheKey(cacheKey)
            .diskCacheKey(cacheKey)
            .build()
        val result = imageLoader.execute(request)
        val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
        // Only an undrawn BitmapDrawable yields a bitmap; other drawable types and recycled
        // bitmaps give null.
        if (bitmap != null && !bitmap.isRecycled) {
            return try {
                // An out-of-memory error or a runtime failure during the copy yields null, so the
                // caller can try another precision or candidate.
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            } catch (e: OutOfMemoryError) {
                null
            } catch (e: RuntimeException) {
                null
            }
        }
        return null
    }

    @JvmStatic
    fun addUrlCandidate(candidates: LinkedHashSet<String>, value: String?) {
        // Adds value after trimming, unless it is null, empty or the text "null"; the
        // LinkedHashSet keeps first-insertion order and ignores duplicates.
        val trimmed = value?.trim() ?: ""
        if (trimmed.isNotEmpty() && trimmed != "null") {
            candidates.add(trimmed)
        }
    }

    // Untrusted sources skip cloud placeholders and full-size originals
    @JvmStatic
    fun addFilteredUrl(trusted: Boolean, candidates: LinkedHashSet<String>, value: String?) {
        val trimmed = value?.trim() ?: ""
        if (trimmed.isEmpty() || trimmed == "null") {
            return
        }
        if (!trusted) {
            val lower = trimmed.lowercase(Locale.ROOT)
            // Because && binds tighter than ||, the "thumbnail" and "baidupcs.com" exceptions
            // apply only to pcs.baidu.com URLs: a pcs.baidu.com URL is dropped unless it mentions
            // a thumbnail, while a TIFF or "_original" URL is always dropped when untrusted.
            if (lower.startsWith("baidu:") || lower.startsWith("webdav:") || lower.contains(".tif") ||
                lower.contains(".tiff") || lower.contains("_original") || lower.contains("_high") ||
                (lower.contains("pcs.baidu.com") || lower.contains("d.pcs.baidu.com")) &&
                !lower.contains("thumbnail") && !lower.contains("baidupcs.com")
            ) {
                return
            }
        }
        addUrlCandidate(candidates, trimmed)
    }

    @JvmStatic
    fun logThumbnailBounds(slot: String, bitmap: Bitmap, targetWidth: Int, targetHeight: Int) {
        val width = bitmap.width
        val height = bitmap.height
        var content: Rect? = null
        if (width > 0 && height > 0) {
            val row = IntArray(width)
            var right = -1
            var bottom = -1
            var left = width
            var top = height
            for (y in 0 until height) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1)
                for (x in 0 until width) {
                    val pixel = row[x]
                    // Visible pixel that is not near-black
                    if ((pixel ushr 24) > 8 && (((pixel ushr 16) and 0xff) > 10 ||
                                ((pixel ushr 8) and 0xff) > 10 || (pixel and 0xff) > 10)
                    ) {
                        if (x < left) {
                            left = x
                        }
                        if (x > right) {
                            right = x
                        }
                        if (y < top) {
                            top = y
                        }
                        if (y > bottom) {
                            bottom = y
                        }
                    }
                }
            }
            if (right >= left && bottom >= top) {
                content = Rect(left, top, right + 1, bottom + 1)
            }
        }
        if (content == null) {
            return
        }
        // Example: content of 160x100 in a 200x100 bitmap logs ratio=0.80x1.00.
        val ratioX = content.width().toFloat() / bitmap.width.coerceAtLeast(1)
        val ratioY = content.height().toFloat() / bitmap.height.coerceAtLeast(1)
        val ratioXText = String.format("%.2f", ratioX)
        val ratioYText = String.format("%.2f", ratioY)
        Log.d(
            "ContactSheetThumb",
            "slot=$slot bitmap=${bitmap.width}x${bitmap.height} target=${targetWidth}x${targetHeight} " +
                    "content=${content.width()}x${content.height()} at (${content.left},${content.top}) " +
                    "ratio=${ratioXText}x${ratioYText}"
        )
    }

    // Crops empty borders, then center-crops onto a black canvas of the target size
    @JvmStatic
    fun fitToCanvas(width: Int, height: Int, bitmap: Bitmap): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height
        var cropped: Bitmap? = null
        if (srcWidth > 1 && srcHeight > 1) {
            val row = IntArray(srcWidth)
            var right = -1
            var bottom = -1
            var left = srcWidth
            var top = srcHeight
            for (y in 0 until srcHeight) {
                bitmap.getPixels(row, 0, srcWidth, 0, y, srcWidth, 1)
                for (x in 0 until srcWidth) {
                    // The first pass crops to the pixels with nonzero alpha. Fully opaque decodes
                    // have no such margin, so this pass crops only images with transparent
                    // borders.
                    if ((row[x] ushr 24) != 0) {
                        if (x < left) {
                            left = x
                        }
                        if (x > right) {
                            right = x
                        }
                        if (y < top) {
                            top = y
                        }
                        if (y > bottom) {
                            bottom = y
                        }
                    }
                }
            }
            // A crop is made only when the box is non-empty and smaller than the whole bitmap.
            if (right >= left && bottom >= top &&
                (left != 0 || top != 0 || right != srcWidth - 1 || bottom != srcHeight - 1)
            ) {
                val cropWidth = (right - left + 1).coerceAtLeast(1)
                val cropHeight = (bottom - top + 1).coerceAtLeast(1)
                cropped = try {
                    Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
                } catch (e: RuntimeException) {
                    null
                }
            }
        }
        val source: Bitmap
        if (cropped == null) {
            // Fall back to trimming black or transparent bars
            var barsCropped: Bitmap? = null
            val barsWidth = bitmap.width
            val barsHeight = bitmap.height
            if (barsWidth > 1 && barsHeight > 1) {
                val lastX = barsWidth - 1
                val lastY = barsHeight - 1
                var top = 0
                // The loops stop before the last row or column, so at least one row and one column
                // always remain.
                while (top < lastY && isRowBlank(barsWidth, top, bitmap)) top++
                var bottom = lastY
                while (bottom > top && isRowBlank(barsWidth, bottom, bitmap)) bottom--
                var left = 0
                while (left < lastX && isColumnBlank(barsHeight, left, bitmap)) left++
                var right = lastX
                while (right > left && isColumnBlank(barsHeight, right, bitmap)) right--
                if (left != 0 || top != 0 || right != lastX || bottom != lastY) {
                    val cropWidth = (right - left + 1).coerceAtLeast(1)
                    val cropHeight = (bottom - top + 1).coerceAtLeast(1)
                    // Bars are cut only if a side shrinks to 92% or less; e.g. 50-pixel bars on an
                    // 800-pixel height leave 700 (at most 736) and are cut, while 20-pixel bars
                    // leave 760 and are kept.
                    if (cropWidth <= barsWidth * 0.92f || cropHeight <= barsHeight * 0.92f) {
                        barsCropped = try {
                            Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
                        } catch (e: RuntimeException) {
                            null
                        }
                    }
                }
            }
            source = barsCropped ?: bitmap
        } else {
            source = cropped
        }
        val outWidth = width.coerceAtLeast(1)
        val outHeight = height.coerceAtLeast(1)
        val output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(Color.BLACK)
        val sourceWidth = source.width.toFloat().coerceAtLeast(1f)
        val sourceHeight = source.height.toFloat().coerceAtLeast(1f)
        // Cover scaling fills the canvas and cuts the overflow evenly. Example: a 400x300 source
        // on a 200x200 canvas scales by 0.667 to about 267x200, drawn at dx ≈ -33.
        val scale = maxOf(outWidth / sourceWidth, outHeight / sourceHeight)
        val drawWidth = sourceWidth * scale
        val drawHeight = sourceHeight * scale
        val dx = (outWidth - drawWidth) / 2f
        val dy = (outHeight - drawHeight) / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(source, null, RectF(dx, dy, drawWidth + dx, drawHeight + dy), paint)
        // A cropped intermediate is recycled here, and the input bitmap is recycled just after it.
        if (source !== bitmap && source !== output && !source.isRecycled) {
            source.recycle()
        }
        if (bitmap !== output && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return output
    }

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap? {
        if (degrees == 0f) {
            return bitmap
        }
        return try {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated !== bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            rotated
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }
}
