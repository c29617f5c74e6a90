package unnamed

typealias ActivityHost = androidx.activity.ComponentActivity
