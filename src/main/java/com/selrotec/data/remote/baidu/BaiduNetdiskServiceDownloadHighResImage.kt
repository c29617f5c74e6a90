/*
 * Fetches a high-resolution image for one netdisk file into app-private storage and returns it, or
 * null when every source fails. It first reuses a cached final file, or on the preview path a
 * cached true original, if it passes hi-res acceptance; otherwise it deletes the cached file. It
 * then tries the thumbnail URLs in order and finally the dlink. Each attempt downloads into a .tmp
 * sibling, is checked as a real image and only then promoted onto the final name, after which
 * orientation is baked and a marker written. The tmp file is deleted after every attempt, whatever
 * its outcome.
 */
package com.selrotec.data.remote.baidu

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.Analytics
import unnamed.SelrotecHelpers2
import unnamed.JpegExifBaker
import unnamed.SharedUtils

/**
 * 下载高清图像数据
 * @param sourceWidth 原图宽度（用于判断横竖屏，选择合适的分辨率）
 * @param sourceHeight 原图高度（用于判断横竖屏，选择合适的分辨率）
 */
internal suspend fun BaiduNetdiskService.fetchHighResImageFile(
    thumbUrls: List<String>,
    dlink: String?,
    fsid: Long,
    context: Context,
    authoritativeSourceShortEdge: Int? = null,  //权威源短边
    onProgress: ((Float) -> Unit)? = null,
    sourceWidth: Int? = null,
    sourceHeight: Int? = null,
): File? {
    return withContext(Dispatchers.IO) {
        // isTrueOriginal:dlink 存在且 thumbUrls 为空时为真原图,落盘使用 original 后缀
        val isTrueOriginal = thumbUrls.isEmpty() && !dlink.isNullOrBlank()
        val suffix = if (isTrueOriginal) "original" else "high"
        // Example: fsid 123 with thumbnails gives "baidu_123_high.jpg", while no thumbnails plus a
        // dlink gives "baidu_123_original.jpg", so the two paths keep separate cache files.
        val fileName = "baidu_${fsid}_$suffix.jpg"
        val finalFile = File(context.filesDir, fileName)
        val tmpFile = File(context.filesDir, "$fileName.tmp")

        // 🔬 协议收集器:下载开始时的关键状态记录
        Analytics.record(
            "highResStart",
            "fsid" to fsid,
            "thumbs" to thumbUrls.size,
            "dlink" to (if (!dlink.isNullOrBlank()) "present" else "none"),
            "isTrueOriginal" to isTrueOriginal,
            "target" to fileName,
        )

        // 用 isHiResReady() 验收缓存命中:
        // 验收不通过 → 视为缓存脏数据,删除重新下载
        if (finalFile.exists() && finalFile.length() > 0) {
            val accepted = SelrotecHelpers2.isHiResReady(finalFile, authoritativeSourceShortEdge)
            if (accepted) {
                Log.d("BaiduNetdisk", "File $fileName already exists (accepted hi-res cache), skipping download.")
                // 命中缓存也烘焙 orientation
                JpegExifBaker.bakeOrientation(finalFile)
                return@withContext finalFile
            } else {
                Log.w("BaiduNetdisk", "File $fileName exists but fails hi-res acceptance, deleting and re-downloading.")
                // 连 hi-res 标记一起清
                SelrotecHelpers2.hiResFileFor(finalFile).delete()
                finalFile.delete()
                // 不 return,继续走下面的下载逻辑
            }
        }

        // 预览路径:真原图已缓存且通过验收时直接使用,否则清掉
        if (!isTrueOriginal) {
            // A preview request returns an already accepted original for the same fsid and skips
            // its own download. A rejected original is removed with its companion file.
            val originalFile = File(context.filesDir, "baidu_${fsid}_original.jpg")
            if (originalFile.exists() && originalFile.length() > 0) {
                if (SelrotecHelpers2.isHiResReady(originalFile, authoritativeSourceShortEdge)) {
                    Log.d("BaiduNetdisk", "Original file already exists (accepted hi-res cache), skipping preview download.")
                    JpegExifBaker.bakeOrientation(originalFile)
                    return@withContext originalFile
                }
                SelrotecHelpers2.hiResFileFor(originalFile).delete()
                originalFile.delete()
            }
        }

        // 高清路径用 downloadToFile 写 .tmp → 验收 → 原子替换
        if (tmpFile.exists()) tmpFile.delete()

        // 第一个 thumb URL 按原图横竖屏升级分辨率
        var processedThumbUrls = thumbUrls.filter { it.isNotBlank() }
        if (processedThumbUrls.isNotEmpty()) {
            val upgraded = resolveUrl3ForPortrait(
                processedThumbUrls.first(), sourceWidth, sourceHeight
            )
            processedThumbUrls = listOf(upgraded) + processedThumbUrls.drop(1)
        }

        // 多层 fallback,成功时都写到 finalFile 并写标记
        // 仅真原图路径回报进度
        val progressForDownload = if (isTrueOriginal) onProgress else null

        // Try thumbnails first
        for ((idx, url) in processedThumbUrls.withIndex()) {
            if (url.isBlank()) continue
            try {
                Log.d("BaiduNetdisk", "⬇️ Downloading high-res thumb atomically: $url")
                val downloaded = downloadToFile(url, tmpFile, progressForDownload)
                // The long edge is read before the image check, so the analytics record holds it
                // even for a download that is rejected next.
                val tmpLongEdge = SelrotecHelpers2.readLongEdge(tmpFile)
                val tmpIsImage = downloaded && isActuallyImage(tmpFile)
                Analytics.record(
                    "highResThumb",
                    "fsid" to fsid,
                    "idx" to idx,
                    "size" to thumbSizeLabel(url),
                    "ok" to downloaded,
                    "isImage" to tmpIsImage,
                    "bytes" to tmpFile.length(),
                    "longEdge" to tmpLongEdge,
                )
                if (downloaded && isActuallyImage(tmpFile)) {
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(tmpFile.absolutePath, options)
                    // Only the bounds are decoded. If decoding fails, outWidth and outHeight stay
                    // at -1, so longEdge is -1 and the URL is skipped like a small one.
                    val longEdge = max(options.outWidth, options.outHeight)
                    Log.d("BaiduNetdisk", "✅ Atomic thumb upgrade OK: ${options.outWidth}x${options.outHeight}")

                    // Example: a 480x360 thumbnail has long edge 480 and is skipped. The continue
                    // still runs the finally block, so its tmp is removed.
                    if (longEdge < 600) {
                        Log.w("BaiduNetdisk", "Thumb too small ($longEdge" + "px < 600), trying next URL")
                        continue
                    }

                    // 原子替换:tmp → final
                    if (promoteTempToTarget(tmpFile, finalFile)) {
                        // 先烘焙 orientation,再写标记
                        JpegExifBaker.bakeOrientation(finalFile)
                        SelrotecHelpers2.writeLegacyMarker(finalFile)
                        return@withContext finalFile
                    }
                }
            } catch (e: Exception) {
                Log.w("BaiduNetdisk", "Failed to download thumb $url: ${e.message}")
            } finally {
                // 成功、失败或过小,都清理 tmp
                if (tmpFile.exists()) tmpFile.delete()
            }
        }

        // fallback 到 dlink 原图时也用原子落盘
        if (!dlink.isNullOrBlank()) {
            Analytics.record(
                "highResDlinkFallback",
                "fsid" to fsid,
                "reason" to (if (processedThumbUrls.isEmpty()) "thumbsEmpty" else "thumbsRejected"),
                "isTrueOriginal" to isTrueOriginal,
            )
            try {
                Log.d("BaiduNetdisk", "⬇️ Falling back to original dlink (slow): $dlink")
                // Unlike the thumbnails, the dlink result has no 600 px minimum. Any file that
                // passes isActuallyImage is promoted.
                val dlinkSuccess = downloadDlinkToFile(dlink, tmpFile, onProgress)
                if (dlinkSuccess && isActuallyImage(tmpFile)) {
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(tmpFile.absolutePath, options)
                    Log.d("BaiduNetdisk", "✅ Original image downloaded atomically: ${options.outWidth}x${options.outHeight} from dlink")

                    if (promoteTempToTarget(tmpFile, finalFile)) {
                        // 烘焙 orientation,再写标记
                        JpegExifBaker.bakeOrientation(finalFile)
                        SelrotecHelpers2.writeLegacyMarker(finalFile)
                        return@withContext finalFile
                    }
                }
            } catch (e: Exception) {
                Log.w("BaiduNetdisk", "Failed to download original dlink: ${e.message}")
            } finally {
                if (tmpFile.exists()) tmpFile.delete()
            }
        }

        // 最后:现有 finalFile 足够大或是原图则返回(不覆盖)
        if (finalFile.exists() && isActuallyImage(finalFile)) {
            // Reached only when no download was promoted. The value is null when the bounds decode
            // yields no positive size, so only SharedUtils.isOriginalImage can then keep the file.
            val longEdge = run {
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(finalFile.absolutePath, opts)
                if (opts.outWidth > 0 && opts.outHeight > 0) max(opts.outWidth, opts.outHeight) else null
            }
            if ((longEdge != null && longEdge >= 600) || SharedUtils.isOriginalImage(finalFile)) {
                return@withContext finalFile
            }
        }

        // 所有方法都失败,清理残留文件和 .hi-res 标记
        if (finalFile.exists()) {
            // Deletes the "<name>.hi-res" sibling, for example baidu_123_high.jpg.hi-res, along
            // with the image so no marker outlives its file. The null result then tells the caller
            // that every source failed.
            File(finalFile.parentFile, java.lang.String.format("%s.hi-res", finalFile.name)).delete()
            finalFile.delete()
        }
        null
    }
}
