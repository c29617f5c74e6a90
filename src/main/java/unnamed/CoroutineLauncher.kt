package unnamed

/** launch in the compiled form of its callers (see CoroutineBuilders.launch). */
typealias CoroutineLauncher = CoroutineBuilders
