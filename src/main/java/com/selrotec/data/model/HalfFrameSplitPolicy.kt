/*
 * Decides whether the half-frame split action is shown and whether an applied split is kept. The
 * format must be exactly 135 after trimming, and the frame size label must name a half frame.
 */
package com.selrotec.data.model

/** 是否展示「底片原稿拆分」——须有底片大类（顶层 135 分组）且画幅大类为半格画幅 */
object HalfFrameSplitPolicy {
    fun isFullMasterCategoryFormat(format: String?): Boolean = format?.trim() == "135"

    fun isHalfFrameSizeLabel(frameSize: String?, frameSizeId: String?): Boolean {
        // The label is lowercased, spaces are dropped and × becomes x, so "18 × 24" and "Half
        // Frame" both match; frameSizeId is not consulted.
        val normalized = frameSize?.trim()?.lowercase()?.replace(" ", "")?.replace("×", "x")
        if (normalized.isNullOrEmpty()) return false
        return normalized.contains("半格") || normalized.contains("half") || normalized.contains("18x24")
    }

    fun canShowHalfFrameSplitAction(
        frameFormat: String?,
        frameSize: String?,
        frameSizeId: String?,
    ): Boolean = isFullMasterCategoryFormat(frameFormat) && isHalfFrameSizeLabel(frameSize, frameSizeId)

    /** 是否保留半格拆分已应用状态（与 canShowHalfFrameSplitAction 一致） */
    fun shouldRetainHalfFrameSplitApplied(
        frameFormat: String?,
        frameSize: String?,
        frameSizeId: String?,
    ): Boolean = canShowHalfFrameSplitAction(frameFormat, frameSize, frameSizeId)
}
