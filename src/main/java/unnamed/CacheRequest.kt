package unnamed

/** The caller context that the encrypted preference helpers pass on to their error log. */
typealias CacheRequest = Any
