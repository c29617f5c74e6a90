package unnamed

/** How a roll counts its frames: plainly, or N+1 with a frame before frame 1. */
enum class CountingMode { NA, N_PLUS_1 }
