package com.selrotec.data.remote.baidu

import com.selrotec.data.remote.auth.BaiduAuthService
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import okhttp3.Request

@Singleton
class BaiduNetdiskService @Inject constructor(
    private val authService: BaiduAuthService,
) {
    private companion object {
        const val MAX_DOWNLOAD_RETRIES = 3
    }

    private suspend fun downloadDlinkToFileLocked(
        dlink: String,
        targetFile: File,
        onProgress: ((Float) -> Unit)? = null,
        onFailure: ((String) -> Unit)? = null,
    ): Boolean {
        val url = authService.appendToken(dlink)
        val overallError = Ref.ObjectRef<String?>()

        repeat(MAX_DOWNLOAD_RETRIES) { attempt ->
            val resumeFrom = if (targetFile.exists()) targetFile.length() else 0L
            val canResume = resumeFrom > 0L

            val builder = Request.Builder()
                .url(url)
                .header("User-Agent", "pan.baidu.com")
                .header("Referer", "https://pan.baidu.com/")

            if (canResume) {
                builder.header("Range", "bytes=$resumeFrom-")
            }

            // Fresh per attempt, so the 4xx check below sees only this attempt's error.
            val attemptError = Ref.ObjectRef<String?>()
            val recordError: (String) -> Unit = { message ->
                recordDownloadError(attemptError, overallError, onFailure, message)
            }
            val success = downloadResponseToFile(
                builder.get().build(),
                targetFile,
                onProgress,
                onFailure,
                canResume,
                recordError,
            )
            if (success) return true

            // Prefer this attempt's latest error; keep the earlier one if nothing was recorded.
            overallError.element = attemptError.element ?: overallError.element
            // Client errors other than rate limiting are not worth retrying
            if (attemptError.element?.contains("http_4") == true &&
                !attemptError.element.orEmpty().contains("http_429")
            ) {
                onFailure?.invoke(overallError.element ?: attemptError.element.orEmpty())
                return false
            }

            if (attempt < MAX_DOWNLOAD_RETRIES - 1) {
                // Linear backoff of 1 s, then 2 s between the three attempts; the last failure
                // returns without waiting.
                delay((attempt + 1) * 1000L)
            }
        }

        onFailure?.invoke(overallError.element ?: "unknown")
        return false
    }

    private fun recordDownloadError(
        attemptError: Ref.ObjectRef<String?>,
        overallError: Ref.ObjectRef<String?>,
        onFailure: ((String) -> Unit)?,
        message: String,
    ) {
        attemptError.element = message
        // Keep only the first error here; the attempt slot takes every newer message.
        if (overallError.element == null) {
            overallError.element = message
        }
        onFailure?.invoke(message)
    }

}
