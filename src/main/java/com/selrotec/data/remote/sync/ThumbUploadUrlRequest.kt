package com.selrotec.data.remote.sync

// ── Thumbnail upload ─────────────────────────────────────────────────────────
data class ThumbUploadUrlRequest(
    val photoId: String,
    val cloudKey: String,
    val thumbFormat: String = "webp",
)
