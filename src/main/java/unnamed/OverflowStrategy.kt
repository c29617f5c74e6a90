package unnamed

typealias OverflowStrategy = kotlinx.coroutines.channels.BufferOverflow
