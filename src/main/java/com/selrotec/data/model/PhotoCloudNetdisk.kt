/*
 * Classifies photos by the prefix of their assetIdentifier ("baidu:", "webdav:", "halfsplit:").
 * For halfsplit photos it decodes a Base64 JSON payload into HalfSplitCloudProbe to reach the
 * wrapped original identifier and the output path. The helpers all go through
 * parseHalfSplitPayload, which returns null on any decode failure, so callers fall back instead of
 * throwing. The thumbnail helpers derive the expected `_thumb` file beside the split output and
 * decide whether the stored thumbnail must be repaired.
 */
package com.selrotec.data.model

import android.net.Uri
import android.util.Base64

import com.google.gson.Gson

import java.io.File

fun Photo.isHalfSplitPhoto(): Boolean {
    // The prefix check runs on the untrimmed identifier, so a leading space makes this false.
    return assetIdentifier?.startsWith("halfsplit:") == true
}

fun Photo.cloudPushAssetIdentifier(): String? {
    if (isHalfSplitPhoto()) {
        // If the payload cannot be decoded, the trimmed halfsplit identifier itself is returned.
        return parseHalfSplitOriginalAssetIdentifier(assetIdentifier.orEmpty())
            ?: assetIdentifier?.trim()?.takeIf { it.isNotEmpty() }
    }
    val id = assetIdentifier?.trim().orEmpty()
    return id.takeIf { it.isNotEmpty() }
}

fun Photo.baiduAssetIdentifierForRepair(): String? {
    // Halfsplit photos never qualify here, even when the identifier they wrap starts with
    // "baidu:".
    val id = if (isHalfSplitPhoto()) "" else assetIdentifier?.trim().orEmpty()
    return id.takeIf { it.startsWith("baidu:") }
}

fun Photo.cloudNetdiskKind(): String? {
    val id = assetIdentifier?.trim().orEmpty()
    when {
        id.startsWith("baidu:") -> return "baidu"
        id.startsWith("webdav:") -> return "webdav"
        id.startsWith("halfsplit:") -> {
            val inner = parseHalfSplitOriginalAssetIdentifier(id)?.trim().orEmpty()
            when {
                inner.startsWith("baidu:") -> return "baidu"
                inner.startsWith("webdav:") -> return "webdav"
            }
        }
    }
    // Reached only when no prefix matched; the comparison ignores case, so "WebDAV" gives
    // "webdav".
    when (importSource?.lowercase()) {
        "baidu" -> return "baidu"
        "webdav" -> return "webdav"
    }
    return null
}

/**
 * 来自 WebDAV / 百度网盘的资产。
 */
fun Photo.isExternalNetdiskPhoto(): Boolean = cloudNetdiskKind() != null

fun Photo.isWebDAVNetdiskPhoto(): Boolean = cloudNetdiskKind() == "webdav"

fun Photo.isBaiduNetdiskPhoto(): Boolean = cloudNetdiskKind() == "baidu"

/**
 * 半分格照片在格子中优先使用的缩略图路径：输出文件同目录下的 `<名称>_thumb.<扩展名>`。
 */
fun Photo.halfSplitPreferredGridThumbnailPath(): String? {
    val probe = parseHalfSplitPayload(assetIdentifier.orEmpty()) ?: return null
    val out = probe.outputPath?.trim().orEmpty().takeIf { it.isNotEmpty() } ?: return null
    val file = File(out)
    // E.g. "/x/a.png" gives "/x/a_thumb.png", and a name without an extension gets ".jpg"; a path
    // with no parent returns null.
    val ext = file.extension.ifBlank { "jpg" }
    val base = file.nameWithoutExtension.ifBlank { file.name }
    return file.parentFile?.let { parent -> File(parent, "${base}_thumb.$ext").absolutePath }
}

fun Photo.needsHalfSplitGridThumbnailRepair(): Boolean {
    if (!isHalfSplitPhoto()) return false
    val current = thumbnail?.trim().orEmpty()
    if (current.isEmpty()) return true
    val probe = parseHalfSplitPayload(assetIdentifier.orEmpty())
    if (probe == null) return true
    val preferred = halfSplitPreferredGridThumbnailPath()
    if (preferred != null) {
        val same = normalizeLocalDiskPath(current) == normalizeLocalDiskPath(preferred)
        // A matching path is not enough: the preferred file must also exist and be non-empty.
        if (same && File(preferred).let { it.isFile && it.length() > 0L }) return false
    } else {
        // With no derivable preferred path, repair is needed when the thumbnail still equals the
        // original's thumbnail or has a "baidu_…_thumb" name.
        val original = probe.originalThumbnail?.trim().orEmpty()
        val pair = original.isNotEmpty() && normalizeLocalDiskPath(current) == normalizeLocalDiskPath(original)
        val misplaced = current.contains("baidu_") && current.contains("_thumb")
        if (!pair && !misplaced) return false
    }
    return true
}

private fun normalizeLocalDiskPath(path: String): String {
    val t = path.trim()
    if (t.isEmpty()) return t
    val fsPath = when {
        t.startsWith("file://") -> Uri.parse(t).path ?: return t
        t.startsWith("/") -> t.substringBefore("?")
        else -> return t
    }
    // canonicalPath resolves "." and ".." segments; if it throws, the unresolved path is used.
    return runCatching { File(fsPath).canonicalPath }.getOrDefault(fsPath)
}

fun parseHalfSplitRollbackProbe(assetIdentifier: String): HalfSplitCloudProbe? =
    parseHalfSplitPayload(assetIdentifier)

private fun parseHalfSplitPayload(assetIdentifier: String): HalfSplitCloudProbe? {
    if (!assetIdentifier.startsWith("halfsplit:")) return null
    val encoded = assetIdentifier.removePrefix("halfsplit:").trim()
    return try {
        // A Base64 or JSON error is caught below and yields null.
        val decoded = Base64.decode(encoded, Base64.NO_WRAP).toString(Charsets.UTF_8)
        Gson().fromJson(decoded, HalfSplitCloudProbe::class.java)
    } catch (_: Exception) {
        null
    }
}

fun parseHalfSplitOriginalAssetIdentifier(assetIdentifier: String): String? =
    parseHalfSplitPayload(assetIdentifier)?.originalAssetIdentifier?.trim()?.takeIf { it.isNotEmpty() }

fun parseBaiduFsidFromAssetIdentifier(assetIdentifier: String?): Long? {
    val id = assetIdentifier?.trim().orEmpty()
    if (!id.startsWith("baidu:")) return null
    // 第二段为 fsid
    return id.split(":").getOrNull(1)?.toLongOrNull()
}
