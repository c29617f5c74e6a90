package unnamed

typealias NavigatorRegistry = androidx.navigation.NavigatorProvider
