/*
 * Downloads a dlink into a temp file and returns the file only if it checks out as an image, with
 * JPEG orientation baked first. Every failure deletes the file and returns null.
 */
package com.selrotec.data.remote.baidu

import java.io.File
import unnamed.JpegExifBaker

/**
 * 将直链下载到临时文件。
 *
 * @param dlink 直链。
 * @return 下载成功且通过 [isActuallyImage] 的临时文件，否则为 null；调用方负责删除。
 */
internal suspend fun BaiduNetdiskService.saveDlinkToTemporaryFile(dlink: String): File? {
    val urlTrim = dlink.trim()
    // A blank link returns null before any temp file is created.
    if (urlTrim.isEmpty()) return null
    val temp = File.createTempFile("baidu_dlink_", ".bin")
    return try {
        val ok = downloadToFile(urlTrim, temp, onProgress = null)
        if (!ok || !isActuallyImage(temp)) {
            temp.delete()
            null
        } else {
            // 如果是 JPEG，返回前先预烘焙
            if (JpegExifBaker.isJpeg(temp)) {
                JpegExifBaker.bakeOrientation(temp)
            }
            temp
        }
    } catch (_: Exception) {
        temp.delete()
        null
    }
}
