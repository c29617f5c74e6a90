/*
 * Returns a local image file for a Baidu netdisk entry identified by fsid, reusing a cached copy
 * in filesDir when it decodes and downloading only when it does not. AVIF sources that have a
 * dlink take their own branch, which fetches the whole source into baidu_<fsid>_source.avif. Other
 * sources try each thumbnail URL in list order, then fall back to fetching the full file through
 * the dlink into the thumbnail cache name. Every download lands in a .tmp file and is promoted to
 * the target only after isActuallyImage accepts it. Otherwise the temp file is deleted and the
 * next source is tried, ending with null.
 */
package com.selrotec.data.remote.baidu

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Job
import unnamed.CachedFiles
import unnamed.FileSignature
import unnamed.SourceFiles
import unnamed.TraceLog

import java.io.File
import java.util.Locale

import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.ranges.coerceAtMost

/**
 * Download a thumbnail for a Baidu file into internal storage.
 * AVIF sources with a dlink are fetched as the full source file instead.
 * Otherwise: Thumbnail URL (fast) > Full file dlink (slow).
 */
internal suspend fun BaiduNetdiskService.downloadThumbnailToInternalStorageLocked(

    sourceFileName: String?,

    dlink: String?,

    fsid: Long,

    thumbUrls: List<String>,

    context: Context

): File? {

    // A name without a dot yields "" because of the missing-delimiter value, and a null name
    // yields null, so neither reaches the AVIF branch. For example, "IMG_01.AVIF" yields "avif".
    val sourceExtension = sourceFileName
        ?.substringAfterLast('.', "")
        ?.lowercase(Locale.ROOT)

    // An AVIF source with a blank dlink skips this branch and is handled by the thumbnail path
    // below.
    if (sourceExtension == "avif" && !dlink.isNullOrBlank()) {
        TraceLog.event(
            "thumbAvifFastPath",
            "fsid" to fsid,
            "thumbs" to thumbUrls.size
        )

        val sourceFile = File(context.filesDir, "baidu_${fsid}_source.avif")
        val sourceBackupHiResFile = File(sourceFile.parentFile, sourceFile.name + ".hi-res")
        val sourceTempFile = File(sourceFile.parentFile, sourceFile.name + ".tmp")

        // A non-empty cached source is accepted without decoding when a .hi-res sibling exists;
        // otherwise it must pass isActuallyImage.
        if (
            sourceFile.exists() &&
            sourceFile.length() > 0 &&
            (sourceBackupHiResFile.exists() || isActuallyImage(sourceFile))
        ) {
            CachedFiles.markUsed(sourceFile)
            return sourceFile
        }

        // A leftover temp file from an earlier run is removed so the new download starts from an
        // empty file.
        if (sourceTempFile.exists()) sourceTempFile.delete()

        // A thrown download error is turned into false, so the result trace below is still
        // recorded.
        val avifOk = try {
            downloadDlinkToFile(dlink, sourceTempFile)
        } catch (e: Exception) {
            Log.w("BaiduNetdisk", "AVIF source download failed fsid=$fsid: ${e.message}")
            false
        }

        val avifIsImage = avifOk && isActuallyImage(sourceTempFile)
        // Only the first read is sniffed, up to 64 bytes. Fewer than 3 bytes gives a null kind,
        // and the kind is used only in the trace event.
        val avifHead = if (sourceTempFile.exists() && sourceTempFile.length() >= 4) {
            try {
                sourceTempFile.inputStream().use { stream ->
                    val buffer = ByteArray(64)
                    val bytesRead = stream.read(buffer)
                    if (bytesRead < 3) null else FileSignature.detect(bytesRead, buffer)
                }
            } catch (e: Exception) {
                null
            }
        } else null

        TraceLog.event(
            "thumbAvifResult",
            "fsid" to fsid,
            "ok" to avifOk,
            "isImage" to avifIsImage,
            "bytes" to if (sourceTempFile.exists()) sourceTempFile.length() else 0L,
            "kind" to avifHead
        )

        // If the bytes are not an image, or promotion fails, control falls through to the cleanup
        // below and returns null without trying thumbnails.
        if (avifIsImage && promoteTempToTarget(sourceTempFile, sourceFile)) {
            CachedFiles.markUsed(sourceFile)
            SourceFiles.onSaved(sourceFile)
            return sourceFile
        }

        if (sourceTempFile.exists()) sourceTempFile.delete()
        return null
    }

    val thumbCacheName = "baidu_${fsid}_thumb.jpg"
    val thumbFile = File(context.filesDir, thumbCacheName)
    val thumbTempFile = File(context.filesDir, "$thumbCacheName.tmp")

    // A cached thumbnail is reused only when it still decodes as an image.
    if (thumbFile.exists() && isActuallyImage(thumbFile)) {
        CachedFiles.markUsed(thumbFile)
        return thumbFile
    }

    // A cache file that fails the image check is removed together with its .hi-res sibling, so the
    // sibling cannot outlive the file it belongs to.
    if (thumbFile.exists()) {
        Log.w("BaiduNetdisk", "Invalid thumbnail cache exists, deleting: ${thumbFile.name} size=${thumbFile.length()}")
        File(thumbFile.parentFile, thumbFile.name + ".hi-res").delete()
        thumbFile.delete()
    }

    if (thumbTempFile.exists()) thumbTempFile.delete()

    TraceLog.event(
        "thumbStart",
        "fsid" to fsid,
        "thumbs" to thumbUrls.size,
        "thumbSizes" to thumbUrls.joinToString(",") { thumbSizeLabel(it) },
        "dlink" to if (dlink.isNullOrBlank()) "none" else "present"
    )

    // ========== STEP 1: Try Thumbnails First ==========
    if (thumbUrls.isEmpty()) {
        Log.w("BaiduNetdisk", "⚠️ [THUMBNAIL MISSING] 缩略图 URL 为空 (fsid=$fsid)，将使用原图（dlink）下载，速度可能较慢")
    } else {
        // 按列表顺序尝试缩略图
        val thumbSizes = thumbUrls

        // Retry delay and retry count are shared across all thumbnail sizes
        var thumbRetryDelayMs = 2000L
        var retryCount = 0

        // 尝试每个尺寸的缩略图
        thumbSizes.forEachIndexed { index, currentUrl ->
            if (currentUrl.isNullOrBlank()) return@forEachIndexed

            // The check is repeated before each attempt for this URL. After cancellation, or when
            // the context has no Job, no attempt runs for any URL and control reaches the dlink
            // step.
            while (coroutineContext[Job]?.isActive == true) {
                try {
                    val thumbOk = downloadToFile(currentUrl, thumbTempFile)
                    val thumbHead = if (thumbTempFile.exists() && thumbTempFile.length() >= 4) {
                        try {
                            thumbTempFile.inputStream().use { stream ->
                                val buffer = ByteArray(64)
                                val bytesRead = stream.read(buffer)
                                if (bytesRead < 3) null else FileSignature.detect(bytesRead, buffer)
                            }
                        } catch (e: Exception) {
                            null
                        }
                    } else null

                    // Per-attempt diagnostics are only recorded for the first retries
                    if (retryCount < 2) {
                        // retryCount is never reset between sizes, so once two 31142 retries have
                        // happened anywhere, later sizes record no thumbTry events on success.
                        TraceLog.event(
                            "thumbTry",
                            "fsid" to fsid,
                            "idx" to index,
                            "size" to thumbSizeLabel(currentUrl),
                            "ok" to thumbOk,
                            "isImage" to (thumbOk && isActuallyImage(thumbTempFile)),
                            "bytes" to thumbTempFile.length(),
                            "kind" to thumbHead,
                            "longEdge" to if (thumbTempFile.exists()) {
                                // inJustDecodeBounds reads only the dimensions. For an undecodable
                                // file the width and height stay non-positive, so longEdge is
                                // null.
                                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                                BitmapFactory.decodeFile(thumbTempFile.absolutePath, opts)
                                if (opts.outWidth > 0 && opts.outHeight > 0) max(opts.outWidth, opts.outHeight) else null
                            } else null
                        )
                    }

                    if (thumbOk && isActuallyImage(thumbTempFile)) {
                        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(thumbTempFile.absolutePath, opts)
                        Log.d("BaiduNetdisk", "✅ Thumbnail download OK: ${opts.outWidth}x${opts.outHeight} from $currentUrl")
                        // When promotion fails, the break below moves on to the next size instead
                        // of returning.
                        if (promoteTempToTarget(thumbTempFile, thumbFile)) {
                            CachedFiles.markUsed(thumbFile)
                            return thumbFile
                        }
                    }
                    // A download that is not an image ends this URL after a single attempt; only
                    // errno 31142 repeats it.
                    break  // 该尺寸失败，尝试下一个尺寸
                } catch (e: BaiduNetdiskException.ServerError) {
                    val errno = e.errno
                    // Errno 31142 repeats the same URL after a growing wait: 2000, 4000, 8000,
                    // 16000, then 30000 ms for every later retry.
                    if (errno == 31142) {
                        retryCount++
                        Log.w("BaiduNetdisk", "⏳ [31142] Thumbnail processing, attempt #$retryCount, retry in ${thumbRetryDelayMs}ms (fsid=$fsid)")
                        // delay suspends and can throw on cancellation; that exception is not a
                        // ServerError, so it leaves this try and is handled by the generic handler
                        // below.
                        kotlinx.coroutines.delay(thumbRetryDelayMs)
                        thumbRetryDelayMs = (thumbRetryDelayMs * 2).coerceAtMost(30_000L)
                        continue
                    } else {
                        Log.w("BaiduNetdisk", "⚠️ [API ERROR] errno=$errno during thumb download")
                        TraceLog.event(
                            "thumbTry",
                            "fsid" to fsid,
                            "idx" to index,
                            "size" to thumbSizeLabel(currentUrl),
                            "ok" to false,
                            "errno" to errno
                        )
                        break  // 该尺寸失败，尝试下一个尺寸
                    }
                } catch (e: Exception) {
                    Log.w("BaiduNetdisk", "⚠️ [DOWNLOAD ERROR] ${e.message}")
                    TraceLog.event(
                        "thumbTry",
                        "fsid" to fsid,
                        "idx" to index,
                        "size" to thumbSizeLabel(currentUrl),
                        "ok" to false,
                        "ex" to e.javaClass.simpleName,
                        "msg" to e.message?.take(120)
                    )
                    break  // 该尺寸失败，尝试下一个尺寸
                } finally {
                    // The finally block runs on return, break and continue alike, so each attempt
                    // starts without a leftover temp file.
                    if (thumbTempFile.exists()) thumbTempFile.delete()
                }
            }
        }
    }

    // ========== STEP 2: FALLBACK to Full File Download (SLOW!) ==========
    // 只有当缩略图下载失败时，才使用原图下载
    if (dlink.isNullOrBlank()) return null
    // The reason tells an empty URL list apart from a list where every URL failed.
    TraceLog.event(
        "thumbDlinkFallback",
        "fsid" to fsid,
        "reason" to if (thumbUrls.isEmpty()) "thumbsEmpty" else "thumbsAllFailed"
    )
    try {
        Log.d("BaiduNetdisk", "⬇️ Falling back to dlink for thumbnail (slow): ${fsid}")
        // The full file is written into the thumbnail temp file, so after promotion it is cached
        // under the _thumb.jpg name and is found by the cache check on later calls.
        val dlinkOk = downloadDlinkToFile(dlink, thumbTempFile)

        val thumbExists = thumbTempFile.exists()
        val thumbBytes = if (thumbExists) thumbTempFile.length() else 0L

        // 检查是否真的是图片
        val thumbIsImage = dlinkOk && isActuallyImage(thumbTempFile)

        // 读取文件头以识别格式
        val thumbHead = if (thumbExists && thumbTempFile.length() >= 4) {
            try {
                thumbTempFile.inputStream().use { stream ->
                    val buffer = ByteArray(64)
                    val bytesRead = stream.read(buffer)
                    if (bytesRead < 3) null else FileSignature.detect(bytesRead, buffer)
                }
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        // The long edge is recorded only for the trace, using the same bounds-only decode as the
        // thumbnail attempts.
        val thumbLongEdge: Int? = run {
            if (!thumbExists) return@run null
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(thumbTempFile.absolutePath, opts)
            if (opts.outWidth <= 0 || opts.outHeight <= 0) null
            else max(opts.outWidth, opts.outHeight)
        }

        TraceLog.event(
            "thumbDlinkResult",
            "fsid" to fsid,
            "ok" to dlinkOk,
            "isImage" to thumbIsImage,
            "bytes" to thumbBytes,
            "kind" to thumbHead,
            "longEdge" to thumbLongEdge
        )

        // Only a decodable image is promoted; otherwise the finally block deletes the temp file
        // and null is returned.
        if (thumbIsImage && promoteTempToTarget(thumbTempFile, thumbFile)) {
            CachedFiles.markUsed(thumbFile)
            return thumbFile
        }
    } catch (e: Exception) {
        Log.w("BaiduNetdisk", "❌ Dlink thumbnail fallback failed: ${e.message}")
    } finally {
        if (thumbTempFile.exists()) thumbTempFile.delete()
    }

    // Reached when every thumbnail URL and the dlink fallback failed to produce a promoted image.
    return null
}
