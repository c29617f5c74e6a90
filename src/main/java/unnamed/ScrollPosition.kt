package unnamed

typealias ScrollPosition = androidx.activity.BackEventCompat
