/*
 * Runs one apaas dlink attempt: it prepares the sandbox for sitePath, creates or reuses a task
 * from the attempt size and quality, then polls that task for a dlink.
 */
package com.selrotec.data.remote.baidu

/**
 * [resolveDownloadDlink] 内层单次尝试：准备 apaas 沙箱，创建或复用任务，再轮询拿到 dlink。
 */
internal suspend fun BaiduNetdiskService.resolveApaasDlink(
    sitePath: String,
    attemptDims: Pair<Int, Int>,
    fsid: Long,
    attemptQuality: Int,
    isOriginalResolutionRequest: Boolean,
    resolvedDims: Triple<Int, Int, Int>,
    attempt: Int
): String {
    // Runs first, so the task is created and polled only after the sandbox step for sitePath.
    ensureApaasThumbSandboxIfNeeded(sitePath)
    val (attemptW, attemptH) = attemptDims
    // Only the third value of resolvedDims is passed on here.
    val taskId = createOrReuseApaasTask(
        fsid,
        attemptW,
        attemptH,
        attemptQuality,
        isOriginalResolutionRequest,
        resolvedDims.third,
        sitePath
    )
    // 首次尝试用较短的轮询超时，之后放宽
    val __pollTimeoutMs = if (attempt == 0) {
        20_000L
    } else {
        60_000L
    }
    return apaasPollUntilResolvedDlink(taskId, sitePath, __pollTimeoutMs)
}
