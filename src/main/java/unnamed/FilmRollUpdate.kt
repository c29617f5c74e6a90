package unnamed

/**
 * The order choices pending for one roll on the roll picker of a lab: process, scanner, frame
 * format and size, and the chosen SKU with its spec values.
 */
data class FilmRollUpdate(
    val labId: String? = null,
    val process: String? = null,
    val scannerModelId: String? = null,
    val frameFormat: String? = null,
    val frameSize: String? = null,
    val skuId: String? = null,
    val skuSpecValues: Map<*, *> = emptyMap<Any, Any?>(),
) {
    companion object {
        /** copy in the compiled form of its callers: bit i of [keep] keeps field i of [update]. */
        @JvmStatic
        fun copyOf(
            update: FilmRollUpdate,
            labId: String?,
            process: String?,
            scannerModelId: String?,
            frameFormat: String?,
            frameSize: String?,
            skuId: String?,
            skuSpecValues: Map<*, *>?,
            keep: Int,
        ): FilmRollUpdate = FilmRollUpdate(
            if (keep and 1 != 0) update.labId else labId,
            if (keep and 2 != 0) update.process else process,
            if (keep and 4 != 0) update.scannerModelId else scannerModelId,
            if (keep and 8 != 0) update.frameFormat else frameFormat,
            if (keep and 16 != 0) update.frameSize else frameSize,
            if (keep and 32 != 0) update.skuId else skuId,
            if (keep and 64 != 0) update.skuSpecValues else skuSpecValues ?: emptyMap<Any, Any?>(),
        )
    }
}
