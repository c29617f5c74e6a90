package unnamed

typealias CacheCleaner = kotlinx.coroutines.Job
