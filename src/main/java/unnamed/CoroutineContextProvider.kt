package unnamed

/** Exposes the CoroutineContext an implementer's work should run in. */
typealias CoroutineContextProvider = kotlinx.coroutines.CoroutineScope
