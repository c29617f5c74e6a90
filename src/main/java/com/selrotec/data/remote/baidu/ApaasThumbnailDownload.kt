/*
 * Fetches a size-limited JPEG thumbnail of one Baidu file into the app's files directory and
 * returns the file, or null. run first returns an existing target if the service approves reusing
 * it. For original-size requests it then tries a reusable sandbox download link. After that it
 * asks for a download link with a size limit, over at most two attempts. Each download goes to a
 * ".tmp" sibling, which is checked as an image and promoted to the target; then orientation is
 * baked and a hi-res marker is written. Repeated transient failures are recorded per fsid in the
 * service's apaasRecentCreateAtMs.
 */
package com.selrotec.data.remote.baidu

import android.content.Context
import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthException
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.max
import unnamed.Analytics
import unnamed.SelrotecHelpers2
import unnamed.JpegExifBaker
import unnamed.ThumbnailSource

/**
 * Downloads the Apaas thumbnail of one Baidu file into the app's files directory.
 */
internal class ApaasThumbnailDownload(
    private val maxDimension: Int,
    private val fsid: Long,
    private val context: Context,
    private val displayPreview: Boolean,
    private val service: BaiduNetdiskService,
    private val sourceWidth: Int?,
    private val sourceHeight: Int?,
    private val onProgress: (Float) -> Unit,
    private val quality: Int
) {
    suspend fun run(): File? {
        // A display preview skips the VIP lookup and uses type 0.
        val vipType: Int? = if (displayPreview) 0 else service.baiduVipType()
        // A maxDimension of 100000 or more counts as a request for the original; for example, 4096
        // gives the name "baidu_<fsid>_high.jpg".
        val isOriginal = maxDimension >= 100_000
        val targetName = "baidu_${fsid}_${if (isOriginal) "original" else "high"}.jpg"
        val target = File(context.filesDir, targetName)
        val temp = File(context.filesDir, "$targetName.tmp")
        Analytics.track("apaasStart", "fsid" to fsid, "maxDim" to maxDimension, "displayPreview" to displayPreview, "vipType" to (vipType ?: "unknown"), "wh" to "${sourceWidth}x${sourceHeight}")
        if (service.shouldReuseExistingApaasThumbnail(target, sourceWidth, sourceHeight, maxDimension, vipType)) {
            JpegExifBaker.bakeOrientation(target)
            return target
        }
        // Clears a leftover temp file from an earlier run before any download writes to it.
        if (temp.exists()) temp.delete()
        if (isOriginal) {
            // The size hint is the larger positive source side, or null when neither side is
            // known; for example, 4000x3000 gives 4000.
            val sandboxUrl = service.reusableSandboxProductDlink(fsid, listOfNotNull(sourceWidth, sourceHeight).filter { it > 0 }.maxOrNull(), vipType)
            // Each step runs only if the one before it succeeded; any failure falls through to the
            // size-limited request below.
            if (sandboxUrl != null && service.downloadDlinkToFile(sandboxUrl, temp, onProgress) && service.isActuallyImage(temp) && service.promoteTempToTarget(temp, target)) {
                JpegExifBaker.bakeOrientation(target)
                SelrotecHelpers2.writeHiResMarker(target, ThumbnailSource.APAAS, ApaasDimensionPolicy.capLongEdgeFor(vipType))
                return target
            }
            if (temp.exists()) temp.delete()
        }
        val requestDims = service.resolveApaasDimensions(sourceWidth, sourceHeight, maxDimension, vipType)
        var failedAttempts = 0
        // Most paths return or throw inside the body. Only a transient error on the first attempt
        // moves on to the second.
        for (attemptIndex in 0..1) {
            // A retry asks for one pixel less per side and one step lower quality.
            val attemptQuality = if (attemptIndex == 0) quality else quality - 1
            // For example, 1024x768 becomes 1023x767 on the retry, and neither side goes below 1.
            val (attemptWidth, attemptHeight) = if (attemptIndex == 0) requestDims.first to requestDims.second else max(1, requestDims.first - 1) to max(1, requestDims.second - 1)
            try {
                val fallbackDlink = service.withAuthRetry { token ->
                    val listAttempt = BaiduFileListAttempt(estimatedStart = 0, endExclusive = 1)
                    var captured: String? = null
                    for (attempt in listAttempt) {
                        // Passes after the first set clearCache; the limit is sent as
                        // "width-width_height".
                        val raw = service.getApiDownloadLink(token, fsid, useProductType = false, clearCache = attempt > 0, extraParams = mapOf("limit" to "$attemptWidth-${attemptWidth}_$attemptHeight", "quality" to attemptQuality.toString()), forceUnplayableFallback = attemptIndex > 0 || isOriginal)
                        // Keeps the dlink of the first list entry from the first response that has
                        // one; a parse failure leaves it null.
                        if (captured == null) captured = runCatching { JsonParser.parseString(raw).asJsonObject.getAsJsonArray("list")[0].asJsonObject["dlink"]?.asString }.getOrNull()
                        val json = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull()
                        // A size-not-supported response, reported in errno, becomes ServerError -2,
                        // which ends the whole download with null and no retry.
                        if (json?.get("errno")?.asInt == 31190) throw BaiduNetdiskException.ServerError(-2, "ERROR_SIZE_NOT_SUPPORTED hit `limit` halt")
                        // The loop ends after a pass with attempt above 0, or when the response
                        // sets retry to 1.
                        if (attempt > 0 || json?.get("retry")?.asInt == 1) break
                    }
                    // If no response gave a dlink, this throws IllegalStateException, which the
                    // catch below handles as a non-transient failure.
                    checkNotNull(captured)
                }
                // Keeps only the first message reported during the download.
                var firstReason: String? = null
                val ok = service.downloadDlinkToFile(fallbackDlink, temp, onProgress) { reason -> if (firstReason == null) firstReason = reason }
                if (ok && service.isActuallyImage(temp) && service.promoteTempToTarget(temp, target)) {
                    JpegExifBaker.bakeOrientation(target)
                    SelrotecHelpers2.writeHiResMarker(target, ThumbnailSource.APAAS, ApaasDimensionPolicy.capLongEdgeFor(vipType))
                    return target
                }
                // A failed download or image check returns null without a second attempt; the
                // finally block still removes the temp file.
                return null
            } catch (ce: CancellationException) { throw ce } catch (ex: Exception) {
                Log.w("BaiduNetdisk", "Apaas thumbnail download failed fsid=$fsid maxDim=$maxDimension: ${ex.message}")
                val sx = ex as? BaiduNetdiskException.ServerError
                Analytics.track("apaasFail", "fsid" to fsid, "attempt" to attemptIndex, "dims" to "${attemptWidth}x${attemptHeight}", "quality" to attemptQuality, "errno" to sx?.errno, "ex" to ex.javaClass.simpleName, "msg" to ex.message?.take(160))
                // Only errno -1 counts as transient. Any other error, or any error on the second
                // attempt, ends the download here.
                if (sx?.errno == -2) return null
                val transient = sx?.errno == -1
                if (transient) failedAttempts++
                if (attemptIndex != 0 || !transient) {
                    // The fsid's failure time is recorded only after two transient failures. Baidu
                    // and auth exceptions propagate; others give null.
                    if (failedAttempts >= 2) service.apaasRecentCreateAtMs[fsid] = System.currentTimeMillis()
                    if (ex is BaiduNetdiskException || ex is BaiduAuthException) throw ex
                    return null
                }
                // A first transient failure clears the fsid's recorded time before the retry.
                service.apaasRecentCreateAtMs.remove(fsid)
            } finally {
                // Runs on every exit from an attempt, including returns and rethrows.
                if (temp.exists()) temp.delete()
            }
        }
        if (failedAttempts >= 2) {
            service.apaasRecentCreateAtMs[fsid] = System.currentTimeMillis()
        }
        return null
    }
}
