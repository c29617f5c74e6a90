package unnamed

typealias NavRequest = androidx.navigation.NavDeepLinkRequest
