package unnamed

typealias CoroutineScope2 = kotlinx.coroutines.CoroutineScope
