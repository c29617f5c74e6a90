package unnamed

typealias NavMatch = androidx.navigation.NavDestination.DeepLinkMatch
