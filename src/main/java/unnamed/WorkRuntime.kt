package unnamed

typealias WorkRuntime = androidx.work.WorkManager
