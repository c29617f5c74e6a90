/*
 * Lists the three split stages in the same order as their progress bands.
 */
package com.selrotec.data.model

enum class HalfFrameSplitStage {
    CACHING,
    ANALYZING,
    SPLITTING,
}
