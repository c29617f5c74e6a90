package unnamed

typealias LifecycleHost = androidx.lifecycle.LifecycleOwner
