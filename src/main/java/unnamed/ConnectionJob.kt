package unnamed

typealias ConnectionJob = kotlinx.coroutines.Job
