package unnamed

typealias PopUpToOptions = androidx.navigation.NavOptionsBuilder
