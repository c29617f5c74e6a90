package unnamed

/** The photo import mode (copy into the app or reference in place). */
typealias ImportMode = AppStores
