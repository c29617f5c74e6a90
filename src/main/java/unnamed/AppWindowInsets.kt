package unnamed

typealias AppWindowInsets = androidx.core.view.WindowInsetsCompat
