package unnamed

typealias FastTrackProbeDetector = androidx.navigation.NavController
