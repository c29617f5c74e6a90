/*
 * Maps progress within one stage onto an overall fraction, with caching covering 0 to 0.25,
 * analyzing 0.25 to 0.5 and splitting 0.5 to 1.
 */
package com.selrotec.data.model

fun halfFrameSplitProgressFraction(
    stage: HalfFrameSplitStage,
    completed: Int,
    total: Int,
): Double {
    // A total of zero or less counts as 1, so there is no division by zero. For example, ANALYZING
    // with 3 of 4 done gives 0.4375.
    val safeTotal = maxOf(1, total)
    val stageFraction = completed.coerceIn(0, safeTotal).toDouble() / safeTotal.toDouble()
    return when (stage) {
        HalfFrameSplitStage.CACHING -> 0.0 + stageFraction * 0.25
        HalfFrameSplitStage.ANALYZING -> 0.25 + stageFraction * 0.25
        HalfFrameSplitStage.SPLITTING -> 0.5 + stageFraction * 0.5
    }.coerceIn(0.0, 1.0)
}
