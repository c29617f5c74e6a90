/*
 * Keeps resized JPEG thumbnails in a cache subdirectory, named by a sanitized key prefix plus a
 * truncated SHA-256 digest of the source and sizing inputs. prepareBitmap rotates and scales or
 * crops a bitmap to the CacheKey box; saveThumbnail encodes it through a temp file, checks its
 * dimensions, trims the directory and then records a ref file naming the image. getCachedThumbnail
 * validates an existing file, deletes it if invalid, otherwise bumps its modification time and
 * rewrites the ref. deleteThumbnailsFor removes every image, ref and temp file that matches one
 * key's naming pattern.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.scale
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

object ThumbnailCache {
    /**
     * Two threads from ThumbnailThreadFactory, shared by every user of this object.
     */
    @JvmField val executor: ExecutorService = Executors.newFixedThreadPool(2, ThumbnailThreadFactory())
    @JvmField val pendingKeys = ConcurrentHashMap.newKeySet<String>()

    /**
     * mkdirs runs on each call so callers can create files in the directory right away.
     */
    fun getThumbnailDir(context: Context): File =
        File(context.cacheDir, "slot_thumbnails/v1")
            .apply { mkdirs() }

    fun buildKeyPrefix(key: String, kc: CacheKey): String {
        // 0. 定义文件名安全策略
        // 使用 Sanitized Key + 尺寸 + 缩放模式作为文件名前缀
        val safeSlotKey = key.replace(Regex("[^A-Za-z0-9._-]"), "_").take(80)
        // For key "a", a 200x150 box and mode key m, the prefix is "a_200x150_m_";
        // deleteThumbnailsFor and getRefFile depend on this exact shape.
        val filenamePrefix = buildString {
            append(safeSlotKey)
            append("_")
            append(kc.width)
            append("x")
            append(kc.height)
            append("_")
            append(kc.fitMode.key)
            append("_")
        }
        return filenamePrefix
    }

    fun buildCacheKey(
        key: String,
        url: String,
        kc: CacheKey,
        rotate: Int?,
    ): String {
        val rotation = rotate ?: 0
        val version = 1
        // 1. 定义哪些不同的 Key 应该生成相同的指纹
        val file = when {
            url.startsWith("file://") -> runCatching { Uri.parse(url).path }.getOrNull()?.let { File(it) }
            url.startsWith("/") -> File(url)
            else -> null
        }
        // Length and modification time are part of a local fingerprint, so editing the source file
        // changes the key and the old thumbnail is no longer found.
        val sourceFingerprint =
            if (file != null && file.isFile) {
                // 本地文件：为了安全，加入路径（区分不同原文件）+ 长度 + 修改时间
                "file:${file.absolutePath}|len=${file.length()}|mod=${file.lastModified()}"
            } else {
                // 网络文件：重点在这里！
                // 去掉 Query，只保留 Scheme + Host + Path
                // 这样 ?t=123 和 ?t=456 算出来的指纹是完全一样的
                val uri = runCatching { Uri.parse(url) }.getOrNull()
                if (uri?.scheme == "http" || uri?.scheme == "https") {
                    "${uri.scheme}://${uri.host.orEmpty()}${uri.path.orEmpty()}"
                } else {
                    // 如果不是标准 URI，退而求其次只去掉 '?' 后面的内容
                    url.substringBefore('?')
                }
            }

        // A null rotation counts as 0; changing any listed field, including the version constant,
        // yields a different digest and therefore a different file name.
        val fingerprint = listOf(
            key,
            sourceFingerprint,
            rotation,
            kc.width,
            kc.height,
            kc.fitMode.key,
            kc.variant,
            version,
            version,
        ).joinToString("|")

        val filenamePrefix = buildKeyPrefix(key, kc)
        // 3. 摘要计算
        val digest =
            MessageDigest.getInstance("SHA-256")
                .digest(fingerprint.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
                .take(24)

        return "$filenamePrefix$digest"
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // A recycled bitmap inside a BitmapDrawable yields null rather than a drawing.
        if (drawable is BitmapDrawable) return drawable.bitmap.takeUnless { it.isRecycled }

        // Drawables without a positive intrinsic size, such as a plain color drawable reporting
        // -1, cannot be rasterized here and give null.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return null
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The drawable must be stretched to the bitmap to draw, so its previous bounds are saved
        // and restored afterwards.
        val oldBounds = Rect(drawable.bounds)

        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        drawable.bounds = oldBounds
        return bitmap
    }

    @JvmStatic
    fun prepareBitmap(
        source: Bitmap,
        kc: CacheKey,
        rotate: Int,
    ): Bitmap? {
        if (source.isRecycled || source.width <= 0 || source.height <= 0)
            return null

        val rotated =
            if (rotate != 0) {
                // A 90 or 270 degree rotation swaps width and height before the fit step;
                // filtering is on.
                Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    Matrix().apply { postRotate(rotate.toFloat()) },
                    true,
                )
            } else {
                source
            }

        return try {
            when (kc.fitMode) {
                SlotFitMode.FIT_WITHIN -> fitWithin(kc.width, kc.height, rotated)
                SlotFitMode.CENTER_CROP -> centerCrop(kc.width, kc.height, rotated)
            }
        } finally {
            // Only the intermediate rotated copy is recycled; the caller keeps ownership of
            // source.
            if (rotated !== source && !rotated.isRecycled) {
                rotated.recycle()
            }
        }
    }

    fun fitWithin(
        width: Int,
        height: Int,
        source: Bitmap,
    ): Bitmap {
        // The factor is capped at 1, so images are never enlarged: a 4000x3000 source in a 400x400
        // box gets min(0.1, 0.133, 1) = 0.1, giving 400x300.
        val scale = minOf(width.toFloat() / source.width, height.toFloat() / source.height, 1f)
        val targetWidth = (source.width * scale).roundToInt().coerceAtLeast(1)
        val targetHeight = (source.height * scale).roundToInt().coerceAtLeast(1)

        // An already fitting bitmap is copied rather than returned, because prepareBitmap recycles
        // its rotated input after this call.
        return if (targetWidth == source.width && targetHeight == source.height) {
            source.copy(source.config ?: Bitmap.Config.ARGB_8888, false)
        } else {
            source.scale(targetWidth, targetHeight)
        }
    }

    fun centerCrop(
        width: Int,
        height: Int,
        source: Bitmap,
    ): Bitmap {
        // The larger factor makes the scaled image cover both sides, enlarging if needed:
        // 4000x3000 into 400x400 uses 0.1333, giving 533x400.
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        // coerceAtLeast keeps rounding from leaving the scaled size below the crop box, which
        // would make the crop rectangle overflow.
        val scaledWidth = (source.width * scale).roundToInt().coerceAtLeast(width)
        val scaledHeight = (source.height * scale).roundToInt().coerceAtLeast(height)
        val scaled =
            if (scaledWidth == source.width && scaledHeight == source.height) {
                source
            } else {
                source.scale(scaledWidth, scaledHeight)
            }

        return try {
            // Continuing the example, left = (533 - 400) / 2 = 66 and top = 0, so the middle
            // 400x400 is kept.
            val left = ((scaled.width - width) / 2).coerceAtLeast(0)
            val top = ((scaled.height - height) / 2).coerceAtLeast(0)
            Bitmap.createBitmap(scaled, left, top, width, height)
        } finally {
            if (scaled !== source && !scaled.isRecycled) {
                scaled.recycle()
            }
        }
    }

    @JvmStatic
    fun getCachedThumbnail(
        context: Context,
        key: String,
        url: String,
        kc: CacheKey,
        rotate: Int?,
    ): File? {
        // Only the dimension check runs here; content is not decoded, and a failing file is
        // deleted so the next save starts clean.
        val file = File(getThumbnailDir(context), "${buildCacheKey(key, url, kc, rotate)}.jpg")
        val valid = isValidThumbnail(file, kc)
        if (!valid) {
            if (file.exists()) {
                file.delete()
            }
            return null
        }

        // The fresh modification time marks the file as recently used, and the ref is rewritten to
        // name this image.
        file.setLastModified(System.currentTimeMillis())
        writeRefFile(context, key, kc, rotate, file)

        return file
    }

    fun deleteThumbnailsFor(context: Context, key: String) {
        // Must stay identical to the sanitizing in buildKeyPrefix, or this key's files will not
        // match.
        val filenamePrefix = key.replace(Regex("[^A-Za-z0-9._-]"), "_").take(80) + "_"
        val modes = SlotFitMode.values().joinToString("|") { Regex.escape(it.key.toString()) }
        // Requiring the size, mode and a digest .jpg or r<rotation>.ref right after the prefix,
        // with an optional temp suffix, keeps key "a" from deleting key "a_b" files, since
        // "b_200x150..." fails the pattern.
        val rest = Regex("-?\\d+x-?\\d+_($modes)_([0-9a-f]{24}\\.jpg|r-?\\d+\\.ref)(\\.[-0-9.]+\\.tmp)?")
        // listFiles returns null for an unreadable directory, in which case nothing is deleted.
        val rFiles = getThumbnailDir(context).listFiles()
            ?.filter {
                it.isFile && it.name.startsWith(filenamePrefix) &&
                    rest.matches(it.name.removePrefix(filenamePrefix))
            }
        rFiles?.forEach { it.delete() }
    }

    fun isValidThumbnail(
        file: File,
        kc: CacheKey,
    ): Boolean {
        if (!file.isFile || file.length() <= 0L) return false

        val options =
            BitmapFactory.Options().apply {
                // Only the header is read, so no pixel memory is allocated.
                inJustDecodeBounds = true
            }

        BitmapFactory.decodeFile(file.absolutePath, options)
        // A file that cannot be decoded reports width -1 and fails; center-crop images must match
        // the box exactly, fit-within images must only fit inside it.
        return options.outWidth > 0 && options.outHeight > 0 &&
            when (kc.fitMode) {
                SlotFitMode.CENTER_CROP -> options.outWidth == kc.width && options.outHeight == kc.height
                SlotFitMode.FIT_WITHIN ->
                    options.outWidth <= kc.width && options.outHeight <= kc.height
            }
    }

    fun getRefFile(
        context: Context,
        key: String,
        kc: CacheKey,
        rotate: Int?,
    ): File {
        // The name omits URL and variant, e.g. "a_200x150_m_r90.ref", so one ref exists per key,
        // size, mode and rotation and the latest write wins.
        return File(getThumbnailDir(context), buildKeyPrefix(key, kc) + "r${rotate ?: 0}.ref")
    }

    @Throws(IOException::class)
    @JvmStatic
    fun saveThumbnail(
        context: Context,
        key: String,
        url: String,
        kc: CacheKey,
        rotate: Int?,
        bitmap: Bitmap,
    ): File? {
        // When FileCacheTrimmer reports too little free storage, nothing is written and null is
        // returned.
        if (!FileCacheTrimmer.hasFreeStorage(context)) {
            return null
        }

        val target = File(getThumbnailDir(context), "${buildCacheKey(key, url, kc, rotate)}.jpg")
        target.parentFile?.mkdirs()

        // The thread identity and nanosecond time keep concurrent saves of the same target from
        // sharing a temp file.
        val tmpFile = File(
            target.parentFile,
            "${target.name}.${System.identityHashCode(Thread.currentThread())}.${System.nanoTime()}.tmp",
        )
        try {
            tmpFile.outputStream().use {
                // A failed compress throws IllegalStateException through check; the catch below
                // removes the temp file and rethrows.
                check(bitmap.compress(Bitmap.CompressFormat.JPEG, 86, it))
            }

            // The temp file is checked before the target is touched, so a bad encode leaves any
            // existing thumbnail in place.
            if (!isValidThumbnail(tmpFile, kc)) {
                tmpFile.delete()
                return null
            }

            if (target.exists()) {
                target.delete()
            }
            if (!tmpFile.renameTo(target)) {
                // With overwrite off, copyTo throws if another writer created the target
                // meanwhile; the exception reaches the catch below.
                tmpFile.copyTo(target, overwrite = false)
                tmpFile.delete()
            }

            // The limit is 256 MiB (268,435,456 bytes) for the whole thumbnail directory.
            FileCacheTrimmer.trimDirectory(
                getThumbnailDir(context),
                256L * 1024L * 1024L,
                "SlotThumbnailCache",
            )
            // The target is checked again after trimming the same directory, so a file that is
            // gone or changed gives null instead of a dead path.
            return if (isValidThumbnail(target, kc)) {
                writeRefFile(context, key, kc, rotate, target)
                target
            } else {
                null
            }
        } catch (e: Throwable) {
            tmpFile.delete()
            throw e
        }
    }

    fun writeRefFile(
        context: Context,
        key: String,
        kc: CacheKey,
        rotate: Int?,
        image: File,
    ) {
        val ref = getRefFile(context, key, kc, rotate)
        val refTmp =
            File(
                ref.parentFile,
                "${ref.name}.${System.nanoTime()}.tmp",
            )
        // runCatching swallows every error, so a failed ref write never fails the caller that
        // saved or found the image.
        runCatching {
            // The ref content is only the image file name, without a directory.
            refTmp.writeText(image.name)

            if (!refTmp.renameTo(ref)) {
                refTmp.copyTo(ref, overwrite = false)
                refTmp.delete()
            }
        }.onFailure {
            refTmp.delete()
        }
    }

    @JvmStatic
    fun isThumbnailPath(path: String?): Boolean =
        path != null &&
            path.contains("/slot_thumbnails/")
}
