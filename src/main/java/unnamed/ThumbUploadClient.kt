/*
 * Wraps two sync API calls for proxy-image upload: one asks for an upload target and one confirms
 * an upload. requestThumbUploadUrl returns either ConfirmedThumb or PendingThumbUpload typed as
 * Any, so callers must check the type. A failed HTTP status goes through throwForStatus, which
 * raises a retryable IOException or a PermanentFailureException. A bad response body instead
 * raises IllegalStateException through error.
 */
package unnamed

import com.selrotec.data.remote.sync.ConfirmThumbRequest
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.sync.ThumbUploadUrlRequest
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient

class ThumbUploadClient @Inject constructor(val api: SyncApi) {

    /**
     * Timeouts are 30 s to connect, 5 min to write and 60 s to read, which leaves a long window
     * for sending request bodies.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.MINUTES)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * 申请代理图上传地址：已确认时返回 [ConfirmedThumb]，否则返回 [PendingThumbUpload]。
     */
    suspend fun requestThumbUploadUrl(
        photoId: String,
        thumbPath: String,
        thumbFormat: ThumbFormat,
    ): Any {
        // The format is sent as its lowercase enum name, so WEBP goes out as "webp".
        val response = api.requestThumbUploadUrl(
            ThumbUploadUrlRequest(
                photoId,
                thumbPath,
                thumbFormat.name.lowercase(),
            )
        )
        if (!response.isSuccessful) {
            throwForStatus(response.code(), "申请代理图上传地址")
        }
        val body = response.body() ?: error("代理图上传地址响应为空")
        // An "already_confirmed" status returns the stored cloud key at once and needs no upload
        // URL.
        if (body.status == "already_confirmed") {
            return ConfirmedThumb(body.thumbCloudKey)
        }
        val uploadUrl = body.thumbUploadUrl?.takeIf { !it.isBlank() }
            ?: error("代理图上传地址缺失")
        // Any format string other than "webp", including null, falls back to JPEG.
        val format = if (body.thumbFormat == "webp") ThumbFormat.WEBP else ThumbFormat.JPEG
        return PendingThumbUpload(body.thumbCloudKey, uploadUrl, format, body.contentType)
    }

    suspend fun confirmThumbUpload(photoId: String, thumbPath: String) {
        val response = api.confirmThumbUpload(
            ConfirmThumbRequest(photoId, thumbPath)
        )
        if (!response.isSuccessful) {
            throwForStatus(response.code(), "确认代理图")
        }
        // Even after a successful HTTP status, the call fails unless the body's status is "ok"; a
        // null body also fails.
        if (response.body()?.status != "ok") error("确认代理图响应无效")
    }

    companion object {
        /** 408、429 与 5xx 视为可重试的 [IOException]，其余为 [PermanentFailureException]。 */
        @JvmStatic
        fun throwForStatus(code: Int, label: String): Nothing {
            val detail = "$label HTTP $code"
            when {
                // For example, 503 and 429 throw IOException, while 404 and 401 throw
                // PermanentFailureException.
                code == 408 || code == 429 || code >= 500 -> throw IOException(detail)
                else -> throw PermanentFailureException(detail)
            }
        }
    }
}
