package com.selrotec.data.remote.baidu

import android.content.Context
import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import unnamed.HashUtils
import unnamed.provenanceFile
import unnamed.readLongEdge

@Singleton
class BaiduNetdiskService @Inject constructor(
    @ApplicationContext private val appContext: Context,
) {

    @Volatile
    private var lastSandboxReuseListAtMs: Long = 0L

    /**
     * 沙箱缩略图复用。先用 [fetchFileList] 的缓存列表；缓存列表无候选且距上次列目录超过 30 秒时，
     * 才以 ignoreCache 重新拉取。候选按优先级逐个取 dlink，校验不通过则换下一个；
     * 全部不可用或出错时返回 null。
     */

    internal suspend fun reusableSandboxProductDlink(
        fsid: Long,
        sourceLongEdge: Int? = null,
        vipTypeOverride: Int? = null,
    ): String? {
        val dir = "/apps/Selrotec/.selrotec_apaas_thumb"
        val vipType = vipTypeOverride ?: baiduVipType()
        val isSvip = ApaasDimensionPolicy.isSvip(vipType)
        try {
            val cached = fetchFileList(dir)
            // 缓存列表无候选时，距上次列目录超过 30 秒才强制刷新。
            val allFiles = if (sandboxReuseCandidates(cached, fsid, isSvip, sourceLongEdge).isNotEmpty()) {
                cached
            } else {
                // A value of 0 means no listing has happened yet, so the first call with no cached
                // candidates always forces a refresh.
                val recentListFetch = lastSandboxReuseListAtMs != 0L &&
                    System.currentTimeMillis() - lastSandboxReuseListAtMs <= 30_000L
                if (recentListFetch) {
                    cached
                } else {
                    fetchFileList(dir, ignoreCache = true)
                }
            }.also { lastSandboxReuseListAtMs = System.currentTimeMillis() }
            val candidates = sandboxReuseCandidates(allFiles, fsid, isSvip, sourceLongEdge)
            for ((file, mustCheckSize) in candidates) {
                // A file with no metadata is skipped rather than ending the search.
                val meta = fetchImageDetails(listOf(file.fs_id), true, false)
                    .firstOrNull() ?: continue
                if (mustCheckSize && meta.size > 2_097_152L) {
                    continue // 体积超过 2 MiB，换下一候选
                }
                // A blank dlink falls through to the next candidate.
                val dlink = meta.dlink?.trim().orEmpty()
                if (dlink.isNotEmpty()) {
                    Log.d(
                        "BaiduNetdisk",
                        "sandbox reuse hit fsid=$fsid file=${file.server_filename} " +
                            "longEdge=${maxOf(meta.width ?: 0, meta.height ?: 0)} mustCheckSize=$mustCheckSize",
                    )
                    return dlink
                }
            }
            return null
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being turned into a null
            // result by the generic catch below.
            throw e
        } catch (e: Exception) {
            Log.w("BaiduNetdisk", "sandbox reuse list failed fsid=$fsid: ${e.message}")
            return null
        }
    }

    /** 把链接里的 size= 段换成指定值，无该段时原样返回。 */

    private fun rewriteThumbSize(dlink: String, size: String): String {
        val key = "size="
        val idx = dlink.indexOf(key)
        if (idx < 0) return dlink
        val prefix = dlink.substring(0, idx)
        val rest = dlink.substring(idx + key.length)
        val amp = rest.indexOf('&')
        // Only the first size= is replaced and the rest of the query is kept. Example:
        // "a?size=c100_u100&x=1" with "c200_u200" gives "a?size=c200_u200&x=1".
        return prefix + key + size + if (amp >= 0) rest.substring(amp) else ""
    }

    /**
     * 沙箱产物文件名解析：source_<fsid>_original_<n>.jpg 为 (1, n)，source_<fsid>_2048_<n>.jpg 为 (2, n)，
     * source_<fsid>_<n>.jpg 为 (0, n)；不匹配时返回 null。
     */

    private fun sandboxProductName(fileName: String, fsid: Long): Pair<Int, Long>? {
        val base = "source_$fsid"
        if (!fileName.contains(base) || !fileName.endsWith(".jpg")) return null
        val tail = fileName.substringAfter(base).substringBefore(".jpg")
        val (kind, value) = when {
            // The specific markers are tested before the bare "_", because their tails also
            // contain "_". Example: "source_7_original_3.jpg" gives tail "_original_3", which is
            // (1, 3).
            tail.contains("_original_") -> 1 to tail.substringAfter("_original_")
            tail.contains("_2048_") -> 2 to tail.substringAfter("_2048_")
            tail.contains("_") -> 0 to tail.substringAfter("_")
            else -> return null
        }
        // A suffix that is not numeric rejects the file.
        return value.toLongOrNull()?.let { kind to it }
    }

    /** 复用候选优先级：先首选代际（SVIP 为原档，非 SVIP 为 2048），再其余代际，同组内数值大者优先；非 2048 代际需校验体积。 */

    private fun sandboxReuseCandidates(
        files: List<BaiduFile>,
        fsid: Long,
        isSvip: Boolean,
        sourceLongEdge: Int?,
    ): List<Pair<BaiduFile, Boolean>> {
        val parsed = files
            .filterNot { it.isDirectory }
            .mapNotNull { f -> sandboxProductName(f.server_filename, fsid)?.let { Triple(f, it.first, it.second) } }
        // SVIP 时，仅当源长边不超过非 SVIP 上限才保留非首选代际的产物。
        val maxLongEdge = ApaasDimensionPolicy.nonSvipMaxLongEdge
        val shortOriginalSlot = sourceLongEdge != null && sourceLongEdge <= maxLongEdge
        val primaryKind = if (isSvip) 1 else 2
        return parsed
            .filter { (_, kind, _) ->
                when {
                    kind == primaryKind -> true
                    // For SVIP, a null sourceLongEdge drops every non-original kind. Non-SVIP
                    // keeps all kinds.
                    isSvip && !shortOriginalSlot -> false
                    else -> true
                }
            }
            .sortedWith(compareBy({ if (it.second == primaryKind) 0 else 1 }, { -it.third }))
            .map { (f, kind, _) -> f to (kind != 2) } // 非 2048 代际需校验体积
    }

    private fun shouldRetryAfterAuthError(error: Exception): Boolean {
        return when (error) {
            is BaiduAuthException.Unauthorized -> true
            is BaiduNetdiskException.ServerError -> isTokenInvalid(error.errno)
            else -> false
        }
    }

    /**
     * 判断本地已有的 apaas 缩略图能否直接复用：先按实际长边交给 [ApaasDimensionPolicy] 判定；
     * 无定论时，若 provenance 未记录 capLongEdge、来源为 apaas 且长边不小于 2048，也复用。
     */

    internal fun shouldReuseExistingApaasThumbnail(
        existingMedia: File,
        sourceWidth: Int?,
        sourceHeight: Int?,
        maxDimension: Int,
        expectedVipType: Int?,
    ): Boolean {
        // Missing, empty or non-image files are never reused.
        if (!existingMedia.exists() || existingMedia.length() <= 0L || !isActuallyImage(existingMedia)) return false
        val actualLongEdge = readLongEdge(existingMedia)
        // A non-null verdict from the policy is final. Only null falls through to the provenance
        // check.
        ApaasDimensionPolicy.isProductLongEdgeAcceptable(
            actualLongEdge,
            sourceWidth,
            sourceHeight,
            maxDimension,
            expectedVipType,
        )?.let { return it }
        val provenance = provenanceFile(existingMedia)
        val provenanceJson = if (provenance.exists()) {
            try {
                JSONObject(provenance.readText())
            } catch (e: Exception) {
                // Unreadable or malformed provenance is treated as absent.
                null
            }
        } else {
            null
        }
        val capLongEdge = if (provenanceJson == null || !provenanceJson.has("capLongEdge")) {
            null
        } else {
            // A non-numeric value reads as 0, which the check below treats like a missing value.
            provenanceJson.optInt("capLongEdge")
        }
        // 未记录 capLongEdge 时，按来源与实际长边判定。
        if ((capLongEdge == null || capLongEdge == 0) && provenanceFile(existingMedia).exists()) {
            val sourceProvenance = provenanceFile(existingMedia)
            val sourceJson = if (sourceProvenance.exists()) {
                try {
                    JSONObject(sourceProvenance.readText())
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            val fromApaas = sourceJson != null && sourceJson.optString("source") == "apaas"
            if (fromApaas && (actualLongEdge ?: 0) >= 2048) {
                return true
            }
        }
        return false
    }

    /** 按给定宽高生成缩略图尺寸串：沿用链接里 size= 值的形状替换前两个数字，无法解析时用默认形状。 */

    private fun sizeShapeOf(baseUrl: String, sourceWidth: Int, sourceHeight: Int): String {
        val idx = baseUrl.indexOf("size=")
        if (idx < 0) return HashUtils.shapeTag(sourceWidth, sourceHeight, "c", "_u")
        val value = baseUrl.substring(idx + 5).substringBefore('&')
        val nums = Regex("\\d+").findAll(value).toList()
        if (nums.size < 2) return HashUtils.shapeTag(sourceWidth, sourceHeight, "c", "_u")
        // The second number is replaced first so the first match's range stays valid when lengths
        // change. Example: "c850_u580" for 1920x1080 gives "c1920_u1080".
        return value.replaceRange(nums[1].range, sourceHeight.toString())
            .replaceRange(nums[0].range, sourceWidth.toString())
    }

    private fun stampSandboxCleanup(atMs: Long) {
        appContext.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
            .edit()
            .putLong("sandbox_last_cleanup_at_ms", atMs)
            .apply()
    }

    internal fun thumbSizeLabel(thumbUrl: String): String {
        val trimmed = thumbUrl.trim()
        if (trimmed.isEmpty()) return "empty"

        val sizeIndex = trimmed.indexOf("size=")
        if (sizeIndex < 0) return "nosize"

        // Returns the raw size value up to the next '&', e.g. "c100_u100".
        return trimmed.substring(sizeIndex + "size=".length).substringBefore('&')
    }
}
