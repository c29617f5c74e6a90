package unnamed

typealias DataListener = androidx.core.view.OnApplyWindowInsetsListener
