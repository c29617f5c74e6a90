package unnamed

typealias NavigatorName = androidx.navigation.Navigator.Name
