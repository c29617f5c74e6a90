package unnamed

typealias SharedEventFlow = kotlinx.coroutines.flow.MutableSharedFlow<Any?>
