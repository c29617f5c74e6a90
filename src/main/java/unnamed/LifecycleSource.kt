package unnamed

typealias LifecycleSource = androidx.lifecycle.Lifecycle
