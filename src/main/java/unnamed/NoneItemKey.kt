package unnamed

/** The list key of an entry without a key of its own. */
object NoneItemKey : ItemKey()
