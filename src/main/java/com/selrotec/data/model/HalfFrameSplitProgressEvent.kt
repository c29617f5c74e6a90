package com.selrotec.data.model

/**
 * Carries one stage's completed and total counts together with an overall fraction.
 */
data class HalfFrameSplitProgressEvent(
    val stage: HalfFrameSplitStage,
    val completed: Int,
    val total: Int,
    val fraction: Double,
)
