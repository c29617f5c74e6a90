package unnamed

/**
 * Sizing rules shared by the open-addressing tables: capacity is always one less than a power of
 * two and at most 7/8 of it may be filled.
 */
object ControlTables {
    /** One group of empty control bytes whose first byte is the 0xFF sentinel. */
    @JvmField
    val EMPTY_GROUP: LongArray = longArrayOf(-9187201950435737345L)

    @JvmField
    val EMPTY_CONTROL: LongArray = EMPTY_GROUP

    @JvmField
    val emptyGroup: LongArray = EMPTY_GROUP

    /** The smallest capacity of the form 2^n - 1 that holds [capacity]. */
    @JvmStatic
    fun normalizeCapacity(capacity: Int): Int =
        if (capacity > 0) -1 ushr Integer.numberOfLeadingZeros(capacity) else 0

    @JvmStatic
    fun roundUpCapacity(capacity: Int): Int = normalizeCapacity(capacity)

    /** How many entries a table of [capacity] slots takes before it grows. */
    @JvmStatic
    fun loadedCapacity(capacity: Int): Int = if (capacity == 7) 6 else capacity - capacity / 8

    @JvmStatic
    fun loadLimit(capacity: Int): Int = loadedCapacity(capacity)

    @JvmStatic
    fun maxSizeFor(capacity: Int): Int = loadedCapacity(capacity)

    /** The capacity needed to hold [size] entries. */
    @JvmStatic
    fun unloadedCapacity(size: Int): Int = if (size == 7) 8 else size + (size - 1) / 7

    @JvmStatic
    fun capacityFor(size: Int): Int = unloadedCapacity(size)

    @JvmStatic
    fun capacityForSize(size: Int): Int = unloadedCapacity(size)

    @JvmStatic
    fun nextCapacity(capacity: Int): Int = if (capacity == 0) 6 else capacity * 2 + 1

    @JvmStatic
    fun grownCapacity(capacity: Int): Int = nextCapacity(capacity)
}
