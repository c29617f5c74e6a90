package unnamed

/** An entry of the scanner list, keyed by [ItemKey.key]. */
typealias ListEntry = ItemKey
