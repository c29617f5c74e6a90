package unnamed

typealias BackPressHandler = androidx.activity.OnBackPressedCallback
