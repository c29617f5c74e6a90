package unnamed

typealias ViewEventListener = kotlinx.coroutines.flow.Flow<Any?>
