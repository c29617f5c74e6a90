package unnamed

typealias LoginMutex = kotlinx.coroutines.sync.Mutex
