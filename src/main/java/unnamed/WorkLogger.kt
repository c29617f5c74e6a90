package unnamed

typealias WorkLogger = androidx.work.Logger
