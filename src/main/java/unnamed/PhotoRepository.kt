package unnamed

typealias PhotoRepository = kotlinx.coroutines.CoroutineScope
