package unnamed

typealias LogTag2 = kotlinx.coroutines.CoroutineScope
