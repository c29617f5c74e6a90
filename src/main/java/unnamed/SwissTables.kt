package unnamed

// Sizing helpers of the open-addressing sets, named as [SwissObjectSet] calls them.

/** One group of empty control bytes whose first byte is the 0xFF sentinel. */
@JvmField
val EMPTY_CONTROL: LongArray = ControlTables.EMPTY_GROUP

@JvmField
val EMPTY_SLOTS: Array<Any?> = EmptyTables.EMPTY_OBJECTS

fun capacityForSize(size: Int): Int = ControlTables.unloadedCapacity(size)

fun capacityToGrowth(capacity: Int): Int = ControlTables.loadedCapacity(capacity)

fun nextCapacity(capacity: Int): Int = ControlTables.nextCapacity(capacity)

fun normalizeCapacity(capacity: Int): Int = ControlTables.normalizeCapacity(capacity)
