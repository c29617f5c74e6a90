package com.selrotec.data.model

/**
 * MAX_FREE_ROLLS is a compile-time constant, inlined at each use site.
 */
object CommerceConfig {
    /** Base number of free rolls. */
    const val MAX_FREE_ROLLS = 3
}
