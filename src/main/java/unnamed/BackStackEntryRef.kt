package unnamed

typealias BackStackEntryRef = androidx.navigation.NavBackStackEntry
