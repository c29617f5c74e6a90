package unnamed

typealias Destination = androidx.navigation.NavDestination
