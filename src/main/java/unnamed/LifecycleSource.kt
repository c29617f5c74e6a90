package unnamed

typealias LifecycleSource = androidx.lifecycle.LifecycleObserver
