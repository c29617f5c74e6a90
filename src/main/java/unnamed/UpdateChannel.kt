package unnamed

/** The channel that the combined flows send their indexed values to. */
typealias UpdateChannel = kotlinx.coroutines.channels.SendChannel<IndexedValue<Any?>>
