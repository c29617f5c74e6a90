/*
 * Writes capture date, GPS position, camera make/model and orientation into image EXIF, through
 * either a file path or a content URI's file descriptor. writeExifToUri chooses the route: it
 * skips formats it will not touch, sends /data/ paths to writeExifToFile, and otherwise opens the
 * URI read-write and then requests a media scan. Both routes go through applyExifTags, which only
 * sets tags on an ExifOrientationReader that the caller must then save with saveAttributes. If the
 * in-place write fails, writeExifToFile can fall back to re-encoding a JPEG. The two resolve
 * functions derive make and model strings from camera names or presets.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.LocationInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object ExifWriter {
    /**
     * One formatter is shared by every call. Its time zone is read from the default once, when the
     * object is first initialized, so later changes to the default zone are not picked up.
     */
    val EXIF_DATE_FORMAT = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getDefault()
    }

    /**
     * Only sets attributes and writes nothing by itself. Null or empty inputs leave the matching
     * tags as they are. The coordinate check throws IllegalArgumentException after the date tags
     * are already set, so a bad location aborts the whole write, because callers save only after
     * this returns.
     */
    fun applyExifTags(
        exif: ExifOrientationReader,
        dateTime: String?,
        info: LocationInfo?,
        rotation: Int?,
        rotationIsAbsolute: Boolean,
        make: String?,
        model: String?
    ) {
        // The same string goes into all three date tags.
        dateTime?.let {
            exif.setAttribute("DateTimeOriginal", it)
            exif.setAttribute("DateTimeDigitized", it)
            exif.setAttribute("DateTime", it)
        }

        info?.let { locationInfo ->
            var lat = locationInfo.latitude
            var lng = locationInfo.longitude
            // GPS tags are written only when both coordinates are present; a single coordinate is
            // ignored.
            if (lat != null && lng != null) {

                // EXIF GPS 标准通常采用 WGS-84；若输入为 GCJ-02，这里做近似反向转换写入 EXIF。
                val (wgsLat, wgsLng) = if (locationInfo.isWgs84 == true) {
                    Pair(lat, lng)
                } else {
                    // Reached when isWgs84 is null or false. The conversion runs only inside this
                    // latitude/longitude box, and points outside it are written unchanged.
                    if (lat > 3.86 && lat < 53.55 && lng > 73.66 && lng < 135.05) {
                        val x = lng - 105.0
                        val y = lat - 35.0
                        var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
                        dLat += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
                        dLat += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
                        dLat += (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0
                        var dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
                        dLng += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
                        dLng += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
                        dLng += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
                        // The offsets dLat and dLng are scaled into degrees by the
                        // latitude-dependent factors below and then subtracted from the input.
                        val radLat = lat / 180.0 * PI
                        var magic = sin(radLat)
                        magic = 1 - 0.00669342162296594323 * magic * magic
                        val sqrtMagic = sqrt(magic)
                        val dLatFinal = (dLat * 180.0) / ((6335552.717000426 / (magic * sqrtMagic)) * PI)
                        val dLngFinal = (dLng * 180.0) / ((6378245.0 / sqrtMagic * cos(radLat)) * PI)
                        val wgsLatLocal = lat - dLatFinal
                        val wgsLngLocal = lng - dLngFinal
                        Pair(wgsLatLocal, wgsLngLocal)
                    } else {
                        Pair(lat, lng)
                    }
                }
                lat = wgsLat
                lng = wgsLng
                // The range checks run on the converted values. NaN needs its own test because
                // every comparison with NaN is false. The IllegalArgumentException type matters:
                // writeExifToFile rethrows it instead of trying the JPEG fallback.
                if (lat < -90.0 || lat > 90.0 || lat.isNaN()) {
                    throw IllegalArgumentException("Latitude value $lat is not valid.")
                }
                if (lng < -180.0 || lng > 180.0 || lng.isNaN()) {
                    throw IllegalArgumentException("Longitude value $lng is not valid.")
                }
                // The hemisphere goes in the Ref tag and the magnitude in the value, e.g. -33.9 is
                // written as "S" with formatCoordinate(33.9).
                exif.setAttribute("GPSLatitudeRef", if (lat >= 0) "N" else "S")
                exif.setAttribute("GPSLatitude", ExifOrientationReader.formatCoordinate(abs(lat)))
                exif.setAttribute("GPSLongitudeRef", if (lng >= 0) "E" else "W")
                exif.setAttribute("GPSLongitude", ExifOrientationReader.formatCoordinate(abs(lng)))
            }
        }

        // Empty strings are skipped like null, so any existing Make or Model tag stays in place.
        if (!make.isNullOrEmpty()) {
            exif.setAttribute("Make", make)
        }
        if (!model.isNullOrEmpty()) {
            exif.setAttribute("Model", model)
        }

        if (rotation != null) {
            // Absolute rotation replaces the orientation, while relative rotation adds to the
            // angle read from the current tag. E.g. current tag 6 (90) plus rotation 270 gives
            // floorMod(360, 360) = 0, written as tag 1; absolute -90 gives 270, written as tag 8.
            val orientationValue = when {
                rotationIsAbsolute -> Math.floorMod(rotation, 360)
                else -> {
                    val current = exif.getOrientation()
                    // EXIF Orientation：6 = 90°，3 = 180°，8 = 270°
                    val base = when (current) {
                        6 -> 90
                        3 -> 180
                        8 -> 270
                        else -> 0
                    }
                    Math.floorMod(base + rotation, 360)
                }
            }
            // Only the exact angles 90, 180 and 270 get a rotated tag; any other angle, such as
            // 45, becomes 1.
            val orientationTag = when (orientationValue) {
                90 -> 6
                180 -> 3
                270 -> 8
                else -> 1
            }.toString()
            exif.setAttribute("Orientation", orientationTag)
        }
    }

    /**
     * The EXIF make and model of a roll's camera from its display name ([modelName], else
     * [cameraModel]): "Canon AE-1" gives ("Canon", "AE-1"), a one-word name gives (null, name);
     * null without a name. [hint] is what the caller extracted from the name and is not needed.
     */
    fun resolveMakeAndModel(modelName: String?, cameraModel: String?, hint: Any?): Pair<String?, String?>? {
        // Runs of whitespace collapse to one space, and only the first space splits: "  Canon
        // New F-1 " gives ("Canon", "New F-1").
        val name = (modelName ?: cameraModel)?.trim()?.replace(Regex("\\s+"), " ")?.takeIf { it.isNotEmpty() } ?: return null
        val space = name.indexOf(' ')
        return if (space < 0) Pair(null, name) else Pair(name.substring(0, space), name.substring(space + 1))
    }

    /**
     * Returns (brand, model) for a camera preset, with brand prefixes stripped from the display
     * name. Without a preset, the brand is null and the model is the trimmed fallback, or null
     * when the fallback is blank.
     */
    fun resolveBrandAndModel(
        preset: CameraModelDto?,
        fallbackModel: String?,
        language: String?
    ): Pair<String?, String?> {
        if (preset == null) {
            val modelOnly = fallbackModel?.trim().takeUnless { it.isNullOrEmpty() }
            return Pair(null, modelOnly)
        }

        // brandEn wins over brand when it is non-blank; if both are blank, the brand is null.
        val brand = preset.brandEn?.trim().takeUnless { it.isNullOrEmpty() }
            ?: preset.brand.trim().takeUnless { it.isEmpty() }

        // Display name priority is the option for language, then the first option, then
        // displayName.
        val rawDisplayName = preset.displayNameOption(language)
            ?: preset.displayNameOptions.firstOrNull()
            ?: preset.displayName.trim()
        var model = rawDisplayName.trim().replace(Regex("\\s+"), " ")

        // Every non-blank brand spelling is tried as a prefix, and duplicates are dropped.
        val brandCandidates = listOf(
            preset.displayBrand,
            preset.serverDisplayBrand,
            preset.brand,
            preset.brandEn
        ).mapNotNull { it?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        var removed: Boolean
        // Strips brand prefixes repeatedly and restarts from the first candidate after each
        // removal, so stacked prefixes all go: "Fujifilm Fujifilm X100" becomes "X100". Matching
        // is case-sensitive. A name equal to a brand returns a null model at once. The loop ends
        // because every removal shortens the string.
        do {
            removed = false
            for (candidate in brandCandidates) {
                if (model == candidate) {
                    return Pair(brand, null)
                }
                val prefix = "$candidate "
                if (model.startsWith(prefix)) {
                    model = model.removePrefix(prefix).trim()
                    removed = true
                    break
                }
            }
        } while (removed)

        // An empty model becomes null, which happens when the display name was blank.
        val finalModel = model.takeIf { it.isNotEmpty() }
        return Pair(brand, finalModel)
    }

    /** 是否支持用 [ExifOrientationReader] 就地写入；TIFF/RAW/HEIC 自身通常已带 EXIF，跳过避免破坏。 */
    fun isExifWritableFile(path: String): Boolean {
        // Judges by extension only. The four listed types pass, the TIFF/RAW/HEIC list is refused,
        // and any other or missing extension passes: "scan.CR2" is refused, while "image" is
        // accepted.
        val lower = path.lowercase(Locale.US)
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp")) {
            return true
        }
        return !(lower.endsWith(".tif") || lower.endsWith(".tiff") || lower.endsWith(".dng")
                || lower.endsWith(".heic") || lower.endsWith(".heif")
                || lower.endsWith(".cr2") || lower.endsWith(".cr3")
                || lower.endsWith(".nef") || lower.endsWith(".arw") || lower.endsWith(".raf")
                || lower.endsWith(".rw2") || lower.endsWith(".orf") || lower.endsWith(".pef")
                || lower.endsWith(".srw"))
    }

    /**
     * Writes tags in place through the path. If that fails for a JPEG, the file is decoded,
     * re-encoded, then tagged again; all other exceptions propagate to the caller.
     */
    fun writeExifToFile(
        path: String,
        dateTime: String?,
        info: LocationInfo?,
        rotation: Int?,
        rotationIsAbsolute: Boolean,
        make: String?,
        model: String?
    ) {
        val target = File(path)
        // Any failure here is held back so that JPEG files can take the re-encode path below,
        // except an invalid value rejected by applyExifTags, which is rethrown at once.
        val extractionError: Exception? = try {
            val exif = ExifOrientationReader(path)
            applyExifTags(exif, dateTime, info, rotation, rotationIsAbsolute, make, model)
            exif.saveAttributes()
            null
        } catch (ex: Exception) {
            ex
        }

        if (extractionError == null) return

        val lower = path.lowercase(Locale.US)
        val recoverable = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
        // Non-JPEG failures and invalid coordinates are thrown unchanged, because re-encoding
        // would not help either.
        if (!recoverable || extractionError is IllegalArgumentException) throw extractionError

        // 兜底：对 JPEG 用 BitmapFactory decode 再 compress 得到新文件，覆盖原文件
        // 注意：这会重新编码像素
        Log.w(
            "ImageMetadataManager",
            "in-place EXIF failed, JPEG re-encode fallback: ${extractionError.message}"
        )
        // Decodes only the dimensions first, so bad or oversize images are refused before any
        // pixels are allocated.
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(target.absolutePath, bounds)
        // 过滤异常尺寸：outWidth/outHeight 非正或像素过大（>50MP）时不重编码
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IllegalStateException("invalid bounds")
        }
        // The product is computed as a Long so it cannot overflow Int: 8000 × 7000 = 56,000,000
        // exceeds the limit and is refused.
        if (bounds.outWidth.toLong() * bounds.outHeight > 50_000_000) {
            throw IllegalStateException("too large for re-encode")
        }
        val bitmap = android.graphics.BitmapFactory.decodeFile(target.absolutePath)
            ?: throw IllegalStateException("decode failed")
        val parent = target.parentFile ?: throw IllegalStateException("no parent")
        // 以 JPEG 质量 92 写入同目录下的临时文件
        val tmp = File(parent, "${target.name}.exifre.tmp")
        try {
            tmp.outputStream().use {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 92, it)
            }
        } finally {
            // recycle runs in finally, so the bitmap's pixels are released even if compress
            // throws.
            bitmap.recycle()
        }
        // 覆盖原文件：先删原文件，再 rename 临时文件；失败则 copy 回去
        if (target.exists()) target.delete()
        if (!tmp.renameTo(target)) {
            tmp.copyTo(target)
            tmp.delete()
        }
        // 对新文件再次注入 EXIF；这次若仍失败将原样抛出
        val reExif = ExifOrientationReader(path)
        applyExifTags(reExif, dateTime, info, rotation, rotationIsAbsolute, make, model)
        reExif.saveAttributes()
    }

    /**
     * Returns false when the format is skipped or the URI cannot be opened for writing, and true
     * after a successful save. Write failures are logged and rethrown.
     */
    fun writeExifToUri(
        context: Context,
        uri: Uri,
        date: Date?,
        info: LocationInfo?,
        rotation: Int?,
        rotationIsAbsolute: Boolean,
        make: String?,
        model: String?
    ): Boolean {
        // Produces the EXIF text form yyyy:MM:dd HH:mm:ss in the default zone.
        val dateTime = date?.let { EXIF_DATE_FORMAT.format(it) }
        val lat = info?.latitude
        val lng = info?.longitude
        Log.d(
            "ImageMetadataManager",
            "📝 write EXIF uri=$uri date=$dateTime loc=$lat,$lng rot=$rotation abs=$rotationIsAbsolute cam=$make/$model"
        )
        val uriStr = uri.toString()
        // Detected only by the substring "picker" in the URI. It changes the log messages but does
        // not stop the attempt.
        val isPicker = uriStr.contains("picker")
        if (isPicker) {
            Log.w("ImageMetadataManager", "⚠️ Photo Picker URI is read-only; resolve to MediaStore first")
        }

        // A path exists only for file or scheme-less URIs; content URIs give null here.
        val path = when {
            uri.scheme == null || uri.scheme == "file" -> uri.path
            else -> null
        }

        // 提前识别 androidx ExifInterface 不支持写的格式
        val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull().let { m ->
            if (!m.isNullOrBlank()) m
            else uri.lastPathSegment?.let(MspHelper::getMimeType).takeUnless { it.isNullOrBlank() }
                ?: path?.takeIf { it.isNotBlank() }?.let(MspHelper::getMimeType)
        }
        // The MIME type comes from the content resolver, else from MspHelper.getMimeType on the
        // last path segment, then on the path. Parameters after ';' are dropped and the case is
        // folded, so "Image/JPEG; q=1" matches "image/jpeg".
        val mimeLower = mime?.substringBefore(';')?.trim()?.lowercase(Locale.US)
        // A recognised MIME decides outright. An unknown or missing one falls back to the
        // extension check on the path, or on the whole URI string when there is no path.
        val hasExifSafeMime = when (mimeLower) {
            "image/jpeg", "image/jpg", "image/pjpeg", "image/png", "image/webp" -> true
            "image/tiff", "image/tif", "image/x-adobe-dng", "image/dng",
            "image/heic", "image/heif", "image/heic-sequence", "image/heif-sequence",
            "image/x-canon-cr2", "image/x-canon-cr3",
            "image/x-nikon-nef", "image/x-sony-arw", "image/x-fuji-raf",
            "image/x-panasonic-rw2", "image/x-olympus-orf",
            "image/x-pentax-pef", "image/x-samsung-srw", "application/tiff" -> false // RAW/HEIC/TIFF 自身带 EXIF，跳过避免破坏
            else -> isExifWritableFile(path ?: uriStr)
        }
        if (!hasExifSafeMime) {
            Log.w(
                "ImageMetadataManager",
                "⏭️ skip EXIF write: format not supported by androidx ExifInterface (mime=$mime, uri=$uri). TIFF/RAW/HEIC 自身已带 EXIF，跳过避免破坏文件。"
            )
            return false
        }

        // Only file paths under /data/ use the direct file route with its JPEG fallback; other
        // paths go through the descriptor below.
        if (path != null && path.startsWith("/data/")) {
            try {
                writeExifToFile(path, dateTime, info, rotation, rotationIsAbsolute, make, model)
                Log.d("ImageMetadataManager", "✅ EXIF saved file path: $path")
                return true
            } catch (e: Exception) {
                Log.e("ImageMetadataManager", "❌ EXIF file path failed: $path", e)
                throw e
            }
        }

        // Failure to open read-write is logged and becomes a false result, not an exception.
        val pfd: ParcelFileDescriptor? = try {
            context.contentResolver.openFileDescriptor(uri, "rw")
        } catch (e: Exception) {
            Log.e("ImageMetadataManager", "❌ open fd failed: $uri", e)
            null
        }
        if (pfd == null) {
            if (isPicker) UriLogger.e(uri, "PhotoPicker URIs are read-only: ") else UriLogger.e(uri, "Cannot open fd for write: ")
            return false
        }

        pfd.use { parcel ->
            try {
                // The reader writes through the open descriptor, and use closes the descriptor
                // afterwards.
                ExifOrientationReader(parcel.fileDescriptor).also {
                    applyExifTags(it, dateTime, info, rotation, rotationIsAbsolute, make, model)
                    it.saveAttributes()
                }
                Log.d("ImageMetadataManager", "✅ EXIF saved via fd: $uri")
                // 通知媒体库重新扫描该文件
                try {
                    // Scan failures are only logged: the write has already succeeded, so the
                    // result stays true.
                    MspHelper.getFilePathFromUri(context, uri)?.let { media ->
                        android.media.MediaScannerConnection.scanFile(
                            context,
                            arrayOf(media),
                            null,
                            MediaScanCompletionListener()
                        )
                    }
                } catch (e: Exception) {
                    Log.e("ImageMetadataManager", "MediaScanner failed", e)
                }
            } catch (e: Exception) {
                Log.e("ImageMetadataManager", "❌ EXIF fd write failed", e)
                throw e
            }
        }
        return true
    }

    /**
     * Same as writeExifToUri with rotation null, so the Orientation tag is left as it is.
     */
    fun writeExifToUriNoRotation(
        context: Context,
        uri: Uri,
        date: Date?,
        info: LocationInfo?,
        make: String?,
        model: String?
    ): Boolean {
        return writeExifToUri(context, uri, date, info, null, false, make, model)
    }
}
