package unnamed

typealias WorkConfig = androidx.work.Configuration
