package unnamed

typealias NavigationOptions = androidx.navigation.NavOptions
