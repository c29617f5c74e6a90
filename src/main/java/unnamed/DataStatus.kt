package unnamed

import kotlinx.coroutines.sync.Mutex

/** A lock that keeps one request of a kind running at a time. */
class DataStatus : Mutex by Mutex()
