package unnamed

import com.selrotec.data.remote.sync.HomeCameraTombstone

/** Orders home camera tombstones by deletion time, then deletion id, so merged lists compare stably. */
class KeyedComparator(val kind: Byte) : Comparator<HomeCameraTombstone> {
    override fun compare(a: HomeCameraTombstone, b: HomeCameraTombstone): Int =
        compareValuesBy(a, b, { it.deletedAt }, { it.deletionId })
}
