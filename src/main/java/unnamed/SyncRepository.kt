package unnamed

/** The sync engine under the name its callers use. */
typealias SyncRepository = SyncEngine
