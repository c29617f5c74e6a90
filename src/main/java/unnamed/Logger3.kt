package unnamed

typealias Logger3 = androidx.work.Logger
