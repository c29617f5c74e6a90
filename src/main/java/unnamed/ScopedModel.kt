package unnamed

typealias ScopedModel = androidx.lifecycle.ViewModel
