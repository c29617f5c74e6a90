package unnamed

/** An entry of the Compose navigation back stack. */
typealias RouteEntry = androidx.navigation.NavBackStackEntry
