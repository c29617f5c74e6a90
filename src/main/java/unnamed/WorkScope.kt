package unnamed

typealias WorkScope = kotlinx.coroutines.CoroutineScope
