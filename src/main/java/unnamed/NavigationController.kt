package unnamed

typealias NavigationController = androidx.navigation.NavController
