package unnamed

/**
 * Slot table of an open-addressing hash map: one control byte per slot, eight per metadata word,
 * and the key of each slot.
 */
class QuadCheckReportBundle(
    @JvmField var metadata: LongArray,
    @JvmField val keys: Array<Any?>,
    @JvmField var size: Int,
    @JvmField val capacity: Int,
)
