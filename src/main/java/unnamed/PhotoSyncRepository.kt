package unnamed

typealias PhotoSyncRepository = SyncEngine
