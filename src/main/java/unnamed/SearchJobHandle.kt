package unnamed

/** A handle on a launched coroutine: callers keep it to cancel or await the work. */
typealias SearchJobHandle = kotlinx.coroutines.Job
