package unnamed

/**
 * Storage of an open-addressing map from object keys to ints: [metadata] holds one control byte
 * per slot, eight per Long, [keys] and [values] the entries, [capacity] the slot count (one less
 * than a power of two) and [_size] the number of entries.
 */
abstract class ObjectIntTable {
    @JvmField
    var metadata: LongArray = ControlTables.EMPTY_GROUP

    @JvmField
    var keys: Array<Any?> = EmptyTables.EMPTY_OBJECTS

    @JvmField
    var values: IntArray = IntArrays.EMPTY

    @JvmField
    var capacity: Int = 0

    @JvmField
    var _size: Int = 0
}
